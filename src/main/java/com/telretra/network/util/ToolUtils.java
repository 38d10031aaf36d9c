/*
 * Builds the 0x02 frame that carries an SSID, a password and a type byte, with a big-endian length
 * and a one-byte checksum.
 */
package com.telretra.network.util;

import java.nio.charset.StandardCharsets;

public class ToolUtils {

    /**
     * 0x02 设置 SSID 及密码：FF，两字节长度（命令至最后一个数据字节），02，type，SSID 长度，密码长度，
     * SSID，密码，校验和（FF 之后所有字节之和的低字节）
     */
    public static byte[] generate_02_data(String ssid, String password, int type) {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        // Counts the command, type and two string-length bytes plus both strings: ab and xyz give
        // 4+2+3=9.
        int length = 4 + ssidBytes.length + passwordBytes.length;
        // Four more bytes: FF, the two length bytes and the checksum.
        byte[] data = new byte[length + 4];
        data[0] = (byte) 0xFF;
        data[1] = (byte) (length >> 8);
        data[2] = (byte) length;
        data[3] = 0x02;
        data[4] = (byte) type;
        data[5] = (byte) ssidBytes.length;
        data[6] = (byte) passwordBytes.length;
        System.arraycopy(ssidBytes, 0, data, 7, ssidBytes.length);
        System.arraycopy(passwordBytes, 0, data, 7 + ssidBytes.length, passwordBytes.length);
        int sum = 0;
        // Unsigned sum from index 1 to just before the checksum slot; for ab and xyz it is 574,
        // whose low byte 0x3E ends the frame.
        for (int i = 1; i < data.length - 1; i++) {
            sum += data[i] & 0xFF;
        }
        data[data.length - 1] = (byte) sum;
        return data;
    }
}
