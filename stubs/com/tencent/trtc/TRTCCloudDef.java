/*
 * Stand-in for the Tencent TRTC SDK's definitions: the room parameters, the encoder parameters and the
 * scenes the call screen uses.
 */
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTCAppSceneVideoCall = 0;
    public static final int TRTCAppSceneAudioCall = 2;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public String strRoomId;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoFps;
        public int videoBitrate;
        public int videoResolutionMode;
    }
}
