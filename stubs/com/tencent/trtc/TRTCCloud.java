/*
 * Stand-in for the Tencent TRTC SDK's room client. The real SDK does its work in Android-only native
 * libraries, with the camera, the microphone and Tencent's servers; this one keeps what the call screen
 * tells it and prints each call on standard output. The server's events reach the screen through
 * {@link #listener}.
 */
package com.tencent.trtc;

import android.content.Context;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;

    public TRTCCloudListener listener;
    public TRTCCloudDef.TRTCParams params;
    public int scene = -1;
    public boolean localAudio;
    public TXCloudVideoView localPreview;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public final TXBeautyManager beautyManager = new TXBeautyManager();
    public TRTCCloudDef.TRTCVideoEncParam encoderParam;

    /**
     * The context argument is ignored and never checked, unlike the real SDK, which uses it to
     * reach the device.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        print("destroySharedInstance");
        instance = null;
    }

    static void print(String call) {
        System.out.println("TRTC " + call);
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing connects and no listener event follows, unlike the real SDK, which later reports the
     * entry or an error.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        this.params = params;
        this.scene = scene;
        print("enterRoom sdkAppId=" + params.sdkAppId + " userId=" + params.userId + " roomId=" + params.strRoomId
                + " scene=" + (scene == TRTCCloudDef.TRTCAppSceneVideoCall ? "video call" : "audio call"));
    }

    /**
     * Unlike the real SDK, which reports leaving through onExitRoom, this stub calls no listener
     * method.
     */
    public void exitRoom() {
        params = null;
        print("exitRoom");
    }

    public void startLocalAudio() {
        localAudio = true;
        print("startLocalAudio");
    }

    public void stopLocalAudio() {
        localAudio = false;
        print("stopLocalAudio");
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localPreview = view;
        print("startLocalPreview " + (frontCamera ? "front" : "back") + " camera");
    }

    public void stopLocalPreview() {
        localPreview = null;
        print("stopLocalPreview");
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        print("startRemoteView " + userId);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
        print("stopRemoteView " + userId);
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encoderParam = param;
        print("setVideoEncoderParam resolution=" + param.videoResolution + " fps=" + param.videoFps
                + " bitrate=" + param.videoBitrate);
    }
}
