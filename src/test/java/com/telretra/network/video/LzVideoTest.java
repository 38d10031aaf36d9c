/*
 * Checks LzVideo.callUser and the call screen it starts by running the screen under Robolectric
 * and reading what it set on the shared TRTCCloud. Each test builds a host and module and calls
 * callUser with a room JSON. It then builds the started VideoChatActivity from the recorded intent
 * and drives the screen through its button, a permission answer or TRTC listener events. Answers
 * to the callback collect in a list; an ended call shows exactly one answer with code 2 and a
 * finishing screen.
 */
package com.telretra.network.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telretra.network.R;
import com.telretra.network.video.activity.VideoChatActivity;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class LzVideoTest {
    /**
     * Every answer the module sends to callback, in order.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private final UniJSCallback callback = data -> answers.add((JSONObject) data);
    private Activity host;
    private LzVideo video;
    private VideoChatActivity screen;
    /**
     * Its public fields show what the screen configured: params, scene, audio, preview, beauty,
     * encoder, listener and remote views.
     */
    private TRTCCloud trtc;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        video = new LzVideo();
        // callUser takes the host from this instance, and the start it records is what call reads
        // back.
        video.mUniSDKInstance = new UniSDKInstance(host);
    }

    @After
    public void tearDown() {
        // The shared instance is static, so it is destroyed to keep one test's listener and params
        // from reaching the next.
        TRTCCloud.destroySharedInstance();
    }

    /** callUser as JS calls it, then the screen it starts, run as Android runs it. */
    private void call(String callType, boolean granted) {
        // With granted the screen finds all three held; the refusal test leaves them out so the
        // screen must request them.
        if (granted) {
            shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO);
        }
        // A null callType is left out of the JSON to exercise the default.
        video.callUser(JSONObject.parseObject("{\"appId\":\"1400123456\",\"roomId\":\"room-7\",\"formUser\":\"alice\","
                + "\"userSig\":\"sig\"" + (callType == null ? "" : ",\"callType\":\"" + callType + "\"") + "}"), callback);
        // Plays the recorded intent through a real activity lifecycle.
        screen = Robolectric.buildActivity(VideoChatActivity.class,
                shadowOf(host.getApplication()).getNextStartedActivity()).setup().get();
        trtc = TRTCCloud.sharedInstance(screen);
    }

    private void assertEnded() {
        // An ended call shows exactly one answer, code 2, and a finishing screen.
        assertEquals(1, answers.size());
        assertEquals(2, answers.get(0).getIntValue("code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callUserEntersTheRoomWithItsOptions() {
        call("video", true);
        // appId arrives as a string and is read as the int sdkAppId; formUser becomes the TRTC
        // userId.
        assertEquals(1400123456, trtc.params.sdkAppId);
        assertEquals("alice", trtc.params.userId);
        assertEquals("room-7", trtc.params.strRoomId);
        assertEquals("sig", trtc.params.userSig);
        assertEquals(TRTCCloudDef.TRTCAppSceneVideoCall, trtc.scene);
        assertTrue(trtc.localAudio);
        assertSame(screen.findViewById(R.id.trtc_tc_cloud_view_main), trtc.localPreview);
        // While the call runs nothing is answered; beauty level 5 and bitrate 550 are the screen's
        // settings.
        assertEquals(5, trtc.beautyManager.beautyLevel);
        assertEquals(550, trtc.encoderParam.videoBitrate);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void theHangUpButtonEndsTheCall() {
        call("video", true);
        // Hanging up also stops local audio and leaves params null.
        screen.findViewById(R.id.video_chat_disconnect).performClick();
        assertEnded();
        assertFalse(trtc.localAudio);
        assertNull(trtc.params);
    }

    @Test
    public void hangUpEndsTheOpenCallThenAnswersZero() {
        call("video", true);
        List<Object> hungUp = new ArrayList<>();
        // hangUp answers its own callback with code 0, while the open call's callback gets 2.
        video.hangUp(new JSONObject(), hungUp::add);
        assertEnded();
        assertEquals(0, ((JSONObject) hungUp.get(0)).getIntValue("code"));
    }

    @Test
    public void aVoiceCallEntersTheAudioScene() {
        call("voice", true);
        // voice maps to the audio-call scene, video to the video-call scene.
        assertEquals(TRTCCloudDef.TRTCAppSceneAudioCall, trtc.scene);
    }

    @Test
    public void aCallWithoutCallTypeEntersTheAudioSceneAndTakesARemoteUser() {
        // A missing callType falls back to the audio scene, and a remote user joining sends no
        // answer.
        call(null, true);
        assertEquals(TRTCCloudDef.TRTCAppSceneAudioCall, trtc.scene);
        trtc.listener.onRemoteUserEnterRoom("bob");
        assertTrue(answers.isEmpty());
    }

    @Test
    public void aRefusedMicrophoneEndsTheCall() {
        call("video", false);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Answers in the order asked, refusing only the third permission; that alone ends the
        // call.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEnded();
        assertNull(trtc.params);
    }

    @Test
    public void aRemoteUsersVideoShowsInTheRemoteViewAndGoes() {
        call("video", true);
        // Becoming available maps bob to this view and shows it; going away removes the mapping
        // and sets GONE.
        View remote = screen.findViewById(R.id.trtc_tc_cloud_view_1);
        trtc.listener.onUserVideoAvailable("bob", true);
        assertSame(remote, trtc.remoteViews.get("bob"));
        assertEquals(View.VISIBLE, remote.getVisibility());
        trtc.listener.onUserVideoAvailable("bob", false);
        assertFalse(trtc.remoteViews.containsKey("bob"));
        assertEquals(View.GONE, remote.getVisibility());
    }

    @Test
    public void aRemoteUserLeavingEndsTheCall() {
        call("video", true);
        trtc.listener.onRemoteUserEnterRoom("bob");
        // A remote user leaving with reason 0 ends the call.
        trtc.listener.onRemoteUserLeaveRoom("bob", 0);
        assertEnded();
    }

    @Test
    public void onlyAFailedRoomEntryOfTheErrorsEndsTheCall() {
        call("video", true);
        // -1302 only shows a toast of the message with the code in brackets; -3301,
        // ERR_ROOM_ENTER_FAIL, ends the call.
        trtc.listener.onError(-1302, "camera busy", new Bundle());
        assertTrue(answers.isEmpty());
        assertTrue(ShadowToast.showedToast("onError: camera busy[-1302]"));
        trtc.listener.onError(-3301, "enter failed", new Bundle());
        assertEnded();
    }

    @Test
    public void anSeiMessageEndsTheCall() {
        call("voice", true);
        // Any SEI message ends the call, whatever its bytes.
        trtc.listener.onRecvSEIMsg("bob", "bye".getBytes());
        assertEnded();
    }
}
