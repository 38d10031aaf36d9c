package com.telretra.network.video.listener;

/**
 * 视频停止播放监听
 */
public interface OnCallStopListener {
    /**
     * 停止播放
     */
    void onCallStop();
}
