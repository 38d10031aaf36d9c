/*
 * Converts between UTF-8 text, raw bytes and space-separated uppercase hex. hexStr2Bytes drops
 * spaces and reads digit pairs; an odd trailing digit is ignored because the length is halved.
 */
package com.telretra.network.util;

import java.nio.charset.StandardCharsets;

/**
 * 字符串、字节与十六进制文本（如 "FF 00 03"）互转
 */
public class CHexConverUtils {

    public static String str2HexStr(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        return byte2HexStr(bytes, bytes.length);
    }

    public static byte[] hexStr2Bytes(String hexStr) {
        // Spaces are removed first, so "FF 00 03" and "FF0003" parse alike.
        String hex = hexStr.replace(" ", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Radix 16 accepts either case; the cast keeps the low byte, so FF becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * 前 length 个字节，大写，两位一组，以一个空格分隔
     */
    public static String byte2HexStr(byte[] bytes, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            // %02X formats a negative Byte unsigned, so -1 prints FF and 3 prints 03.
            builder.append(String.format("%02X", bytes[i]));
        }
        return builder.toString();
    }

    public static String hexStr2Str(String hexStr) {
        return new String(hexStr2Bytes(hexStr), StandardCharsets.UTF_8);
    }
}
