/*
 * Stand-in for the Tencent TRTC SDK's beauty filter: keeps the style and levels it is given and prints them.
 */
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public int beautyStyle;
    public int beautyLevel;
    public int whitenessLevel;

    public void setBeautyStyle(int style) {
        beautyStyle = style;
        System.out.println("TRTC setBeautyStyle " + style);
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
        System.out.println("TRTC setBeautyLevel " + level);
    }

    public void setWhitenessLevel(int level) {
        whitenessLevel = level;
        System.out.println("TRTC setWhitenessLevel " + level);
    }
}
