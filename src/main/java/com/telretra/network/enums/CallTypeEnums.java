/*
 * Lists the two call types, each pairing the lowercase value a callUser callType carries, video or
 * voice, with a Chinese display text, both read through InterfaceEnum's getters.
 */
package com.telretra.network.enums;

/**
 * 通话类型
 */
public enum CallTypeEnums implements InterfaceEnum {
    VIDEO("video", "视频通话"),
    VOICE("voice", "语音通话");

    private final String value;

    private final String text;

    CallTypeEnums(String value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getText() {
        return text;
    }
}
