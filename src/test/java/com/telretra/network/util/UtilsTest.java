/*
 * Checks the hex helpers and the 0x02 frame builder against fixed bytes. One test round-trips text
 * through hex, including a multi-byte UTF-8 character; the other compares a built frame byte for
 * byte.
 */
package com.telretra.network.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class UtilsTest {

    @Test
    public void hexTextRoundTripsInTheModulesForm() {
        byte[] answer = {(byte) 0xFF, 0x00, 0x03, (byte) 0x82, 0x01, 0x01, (byte) 0x87, 0x55};
        // Only the first 7 of the 8 bytes are formatted, so the trailing 0x55 is left out.
        assertEquals("FF 00 03 82 01 01 87", CHexConverUtils.byte2HexStr(answer, 7));
        assertArrayEquals("www.usr.cn".getBytes(),
                CHexConverUtils.hexStr2Bytes(CHexConverUtils.str2HexStr("www.usr.cn")));
        byte[] reply = "10.0.0.1,AC:CF:23:00:11:22,USR-C322,家".getBytes(StandardCharsets.UTF_8);
        assertEquals(new String(reply, StandardCharsets.UTF_8),
                CHexConverUtils.hexStr2Str(CHexConverUtils.byte2HexStr(reply, reply.length)));
    }

    @Test
    public void frame02CarriesSsidAndPasswordWithLengthAndChecksum() {
        // Length 9 covers 02, the type, both length bytes and the five string bytes; 0x3E is the
        // low byte of their sum, 574.
        byte[] expected = {(byte) 0xFF, 0x00, 0x09, 0x02, 0x00, 0x02, 0x03, 'a', 'b', 'x', 'y', 'z', 0x3E};
        assertArrayEquals(expected, ToolUtils.generate_02_data("ab", "xyz", 0));
    }
}
