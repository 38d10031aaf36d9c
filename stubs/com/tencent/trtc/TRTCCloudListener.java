/*
 * Stand-in for the Tencent TRTC SDK's event listener: the events the call screen overrides, each doing
 * nothing unless overridden.
 */
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRecvSEIMsg(String userId, byte[] message) {
    }
}
