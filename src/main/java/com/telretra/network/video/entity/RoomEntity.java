/*
 * Holds one call's room details as plain properties: app id, calling user, room id, user signature
 * and call type. The callUser JSON in LzVideoTest uses these exact keys, formUser as spelled here
 * included; a key left out, such as callType, keeps its field null.
 */
package com.telretra.network.video.entity;

import java.io.Serializable;

/**
 * 房间信息，由 callUser 的参数绑定
 */
public class RoomEntity implements Serializable {

    private String appId;

    private String formUser;

    private String roomId;

    private String userSig;

    private String callType;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormUser() {
        return formUser;
    }

    public void setFormUser(String formUser) {
        this.formUser = formUser;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
