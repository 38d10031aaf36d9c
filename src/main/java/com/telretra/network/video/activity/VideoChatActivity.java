/*
 * Full-screen call screen driven by the TRTC SDK. onCreate reads the RoomEntity, publishes itself
 * in selfActivity and checks permissions; startCall runs at once or after the permission result,
 * entering the room, binding buttons and ringing. The inner listener stops the ringtone when the
 * peer shows up, maps remote users onto views and ends the call when a remote user leaves or sends
 * an SEI message. exitRoom tears down the SDK and player, notifies the static callStopListener
 * shared with LzVideo, clears selfActivity and finishes.
 */
package com.telretra.network.video.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.telretra.network.R;
import com.telretra.network.constant.Constants;
import com.telretra.network.constant.IntegerConsts;
import com.telretra.network.enums.CallTypeEnums;
import com.telretra.network.video.entity.RoomEntity;
import com.telretra.network.video.listener.OnCallStopListener;
import com.tencent.liteav.TXLiteAVCode;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 视频通话聊天窗口
 */
public class VideoChatActivity extends Activity implements View.OnClickListener {

    private static String TAG = VideoChatActivity.class.getName();

    /**
     * Lets LzVideo.hangUp reach the running call; set in onCreate and cleared in exitRoom only if
     * it still points to this instance.
     */
    public static  VideoChatActivity selfActivity;

    private ImageView video_chat_disconnect;//挂断电话按钮
    private ImageView video_chat_connect;//连接对方的按钮 暂无用处

    private boolean mIsFrontCamera = true;//是否开启前置摄像头

    private TRTCCloud mTRTCCloud;
    private TRTCCloudDef.TRTCParams trtcParams;

    private TXCloudVideoView mLocalPreviewView;
    /**
     * Parallel to mRemoteUidList: the user at index i is drawn in view i, and views without a user
     * are hidden.
     */
    private List<TXCloudVideoView> mRemoteViewList;
    private List<String> mRemoteUidList;
    private int mUserCount;//房间人数
    private RoomEntity roomEntity;

    /**
     * Ringtone started in playMusic, stopped when a remote user enters or video changes, and
     * released only in exitRoom.
     */
    private MediaPlayer player = null;

    /**
     * Set when a remote user enters and read when one leaves to get the call length.
     */
    private Long callStartTime ;//开始通话的时间

    private Long callEndTime ;//结束通话的时间

    private int callTimeSum ;//通话时间总和

    /**
     * Static so LzVideo can register it before this activity exists; exitRoom calls it on each
     * exit.
     */
    private static OnCallStopListener callStopListener;

    public static void setCallStopListener(OnCallStopListener listener) {
        callStopListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_video_chat);
        // setStatusBarColor needs API 21; the fullscreen layout flag lets the content draw under
        // the transparent status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        //  获取intent对象
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        //  获取房间信息
        roomEntity = (RoomEntity)bundle.get(Constants.ROOM_KEY);

        mLocalPreviewView = findViewById(R.id.trtc_tc_cloud_view_main);
        video_chat_disconnect = findViewById(R.id.video_chat_disconnect);
        video_chat_disconnect.setOnClickListener(this);
        // 不记录 userSig
        Log.e(TAG, "roomId " + (roomEntity != null ? roomEntity.getRoomId() : null));
        // Must be set before checkSelfPermission, which passes selfActivity to requestPermissions.
        selfActivity = this;
        //检查权限
        if (checkSelfPermission()) {
            // When a permission is missing, the call starts later from onRequestPermissionsResult
            // instead.
            startCall();
        }
    }

    private void startCall(){
        //进入房间，绑定事件，播放音乐
        initEnterRoom();
        // Entering the room first creates mTRTCCloud and the remote lists that the listener
        // callbacks and exitRoom use.
        bindEvent();
        playMusic();
    }

    /**
     * 检查是否添加了安全权限
     */
    private Boolean checkSelfPermission() {
        // Returns true only below API 23 or when all three permissions are held. The first missing
        // one triggers a single request for all three with code 122 and returns false; e.g. camera
        // granted, audio settings missing: i=0 sets true, i=1 resets false, requests and breaks.
        Context mContext = getApplicationContext();
        Boolean check = false;
        String[] permission = {
                Manifest.permission.CAMERA,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < 3; i++) {
                if (mContext.checkSelfPermission(permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    check = false;
                    ActivityCompat.requestPermissions(selfActivity, permission, 122);
                    break;
                }
                check = true;
            }
        } else {
            check = true;
        }

        return check;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 122 matches the request code in checkSelfPermission. Results follow the requested order:
        // camera, audio settings, microphone. Refusing any exits, which also fires the stop listener.
        if (requestCode == 122) {
            // An empty result array, as for a cancelled request, fails the length check and exits
            // too.
            if (grantResults.length < 3 ||
                    grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                exitRoom();
            } else {
                startCall();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 初始化房间，自己的视频
     */
    private void initEnterRoom() {
        mRemoteViewList = new ArrayList<TXCloudVideoView>();
        mRemoteUidList = new ArrayList<String>();

        mUserCount = 0;

        // The shared instance is destroyed again in exitRoom, so each call gets a fresh one.
        mTRTCCloud = TRTCCloud.sharedInstance(this);
        // Callbacks arrive through this listener until exitRoom clears it.
        mTRTCCloud.setListener(new TRTCCloudImplListener(this));

        trtcParams = new TRTCCloudDef.TRTCParams();
        // parseInt throws NumberFormatException if the app id is not numeric.
        trtcParams.sdkAppId = Integer.parseInt(roomEntity.getAppId()); // 开通实时音视频服务创建应用后分配的 AppId
        trtcParams.userId =  roomEntity.getFormUser(); // 用户名
        trtcParams.strRoomId =  roomEntity.getRoomId(); // 房间号
        trtcParams.userSig =  roomEntity.getUserSig();
        // Only the VIDEO value selects the video scene; any other callType, null included, enters
        // as an audio call.
        if(CallTypeEnums.VIDEO.getValue().equals(roomEntity.getCallType())){
            mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTCAppSceneVideoCall);
        }else {
            mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTCAppSceneAudioCall);
        }

        mTRTCCloud.startLocalAudio();
        // Preview starts for audio calls as well; onRemoteUserEnterRoom restarts the local streams
        // by call type.
        mTRTCCloud.startLocalPreview(mIsFrontCamera,mLocalPreviewView);

        // Only one remote view is registered, so at most one remote user is shown.
        mRemoteViewList.add(findViewById(R.id.trtc_tc_cloud_view_1));
        TXBeautyManager mBeautyManager = mTRTCCloud.getBeautyManager();
        mBeautyManager.setBeautyStyle(IntegerConsts.ONE);
        int beautyDepth = IntegerConsts.FIVE;
        int whiteningDepth = IntegerConsts.ONE;
        mBeautyManager.setBeautyLevel(beautyDepth);
        mBeautyManager.setWhitenessLevel(whiteningDepth);

        TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        trtcVideoEncParam.videoResolution = 108;
        trtcVideoEncParam.videoFps = 15;
        trtcVideoEncParam.videoBitrate = 550;
        trtcVideoEncParam.videoResolutionMode = 1;
        // The encoder settings are applied after enterRoom and the preview have already started.
        mTRTCCloud.setVideoEncoderParam(trtcVideoEncParam);
    }

    /**
     * 退出房间
     */
    public void exitRoom() {
        // mTRTCCloud is null when exitRoom runs before startCall, as after a refused permission,
        // or a second time.
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            // Dropping the listener stops further SDK callbacks into this finishing activity.
            mTRTCCloud.setListener(null);
        }
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
        mTRTCCloud = null;
        // Runs even when mTRTCCloud was already null.
        TRTCCloud.destroySharedInstance();
        // Reaches the callUser JS callback with code 2.
        callStopListener.onCallStop();
        // A later LzVideo.hangUp then finds no call to end.
        if (selfActivity == this) {
            selfActivity = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // SDK and player teardown happen in exitRoom, not here.
        super.onDestroy();
    }

    private void bindEvent() {
        findViewById(R.id.video_chat_connect).setOnClickListener(this);
        findViewById(R.id.video_chat_disconnect).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the disconnect button acts; the connect button is bound but its clicks do nothing.
        if (view.getId() == R.id.video_chat_disconnect) {
            exitRoom();

        }
    }

    /**
     * 视频通话过程中，监听视频关闭
     */
    private class TRTCCloudImplListener extends TRTCCloudListener{

        /**
         * Weak reference read only in onError; the other callbacks use the outer activity
         * directly.
         */
        private WeakReference<VideoChatActivity> mContext;

        public TRTCCloudImplListener(VideoChatActivity activity){
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // Any video change means the peer is live, so ringing stops.
            if(player != null){
                player.stop();
            }
            Log.d(TAG, "onUserVideoAvailable userId " + userId + ", mUserCount " + mUserCount + ",available " + available);
            int index = mRemoteUidList.indexOf(userId);
            if (available) {
                // Duplicate available events and unavailable events for unknown users are ignored.
                if (index != -1) {
                    return;
                }
                mRemoteUidList.add(userId);
                refreshRemoteVideoViews();
            } else {
                if (index == -1) {
                    return;
                }
                mTRTCCloud.stopRemoteView(userId);
                // E.g. list [A, B] with one view: A leaves, list becomes [B], and the refresh
                // starts B in view 0.
                mRemoteUidList.remove(index);
                refreshRemoteVideoViews();
            }

            Log.e(TAG, "=mRemoteUidList.size()===="+mRemoteUidList.size());


        }

        private void refreshRemoteVideoViews() {
            // Loops over views, not users, so users beyond the view count get no view.
            for (int i = 0; i < mRemoteViewList.size(); i++) {
                if (i < mRemoteUidList.size()) {
                    String userId = mRemoteUidList.get(i);
                    mRemoteViewList.get(i).setVisibility(View.VISIBLE);
                    mTRTCCloud.startRemoteView(userId, mRemoteViewList.get(i));
                } else {
                    mRemoteViewList.get(i).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // The call is timed from the moment a remote user joins.
            callStartTime = System.currentTimeMillis();
            if(player != null){
                player.stop();
            }
            // VIDEO restarts audio and preview, VOICE audio only, and any other type neither.
            if(CallTypeEnums.VIDEO.getValue().equals(roomEntity.getCallType())){
                mTRTCCloud.startLocalAudio();
                mTRTCCloud.startLocalPreview(mIsFrontCamera , mLocalPreviewView);
            }else if(CallTypeEnums.VOICE.getValue().equals(roomEntity.getCallType())){
                mTRTCCloud.startLocalAudio();
            }
            super.onRemoteUserEnterRoom(userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            callEndTime = System.currentTimeMillis();
            // Duration in milliseconds, e.g. 1000 to 66000 gives 65000. Above Integer.MAX_VALUE
            // (about 24.8 days) Math.toIntExact throws.
            callTimeSum = Math.toIntExact(callEndTime - callStartTime);
            Log.e(TAG, "callTimeSum=" + callTimeSum);
            // Any remote user leaving ends the whole call.
            exitRoom();

        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            VideoChatActivity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(VideoChatActivity.this, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                // Only a failed room entry ends the call; other errors just show a toast.
                if (errCode == TXLiteAVCode.ERR_ROOM_ENTER_FAIL) {
                    activity.exitRoom();
                }
            }
        }

        @Override
        public void onExitRoom(int reason) {
            // Only logs; all cleanup already happened in exitRoom.
            Log.d(TAG, "reason===" + reason);
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] message) {
            //接收对方发送的消息
           exitRoom();

        }
    }

    private void playMusic() {
        try {
            // create returns null on failure, so start then throws, the catch logs it and player
            // stays null.
            player = MediaPlayer.create(this, R.raw.bell);
            player.start();
        } catch (Exception e) {
            Log.e(TAG,e.getMessage(),e.getCause());
        }
    }


}
