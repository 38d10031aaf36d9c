/*
 * Stand-in for the Tencent TRTC SDK's error codes: the one the call screen reads.
 */
package com.tencent.liteav;

public class TXLiteAVCode {
    public static final int ERR_ROOM_ENTER_FAIL = -3301;
}
