/*
 * Bridges uni-app JavaScript calls to the native call screen. callUser turns the JS options into a
 * RoomEntity, starts VideoChatActivity with it and registers a stop listener that answers code 2
 * when the call ends. hangUp ends the call that VideoChatActivity.selfActivity points to, if any.
 */
package com.telretra.network.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.telretra.network.constant.Constants;
import com.telretra.network.video.activity.VideoChatActivity;
import com.telretra.network.video.entity.RoomEntity;
import com.telretra.network.video.listener.OnCallStopListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * @description: 音视频通话公共类
 */

public class LzVideo extends UniModule {

    private static String TAG       = LzVideo.class.getName();
    private Context       context;


    @UniJSMethod(uiThread = true)
    public void callUser(JSONObject options, UniJSCallback callback) {
        context = mUniSDKInstance.getContext();
        // The options go back to a JSON string so fastjson can map their keys onto RoomEntity
        // fields.
        RoomEntity roomEntity = JSONObject.parseObject(options.toJSONString(), RoomEntity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.ROOM_KEY, roomEntity);
        //跳转界面传递参数
        Intent intent = new Intent(context, VideoChatActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        //监听视频关闭
        VideoChatActivity.setCallStopListener(new OnCallStopListener(){
            @Override
            public void onCallStop() {
                JSONObject ret = new JSONObject();
                ret.put("code", 2);
                callback.invoke(ret);
            }
        });
    }


    @UniJSMethod(uiThread = true)
    public void hangUp(JSONObject options, UniJSCallback callback) {
        if (VideoChatActivity.selfActivity != null) {
            // exitRoom fires the stop listener itself, so the callUser callback gets code 2 before
            // this callback gets code 0.
            VideoChatActivity.selfActivity.exitRoom();
        }
        JSONObject ret = new JSONObject();
        ret.put("code", 0);
        callback.invoke(ret);
    }
}
