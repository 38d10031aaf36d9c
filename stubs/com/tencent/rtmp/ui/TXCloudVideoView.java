/*
 * Stand-in for the Tencent TRTC SDK's video view: a plain FrameLayout that a layout inflates; the real one
 * renders the camera or a remote user's stream.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
