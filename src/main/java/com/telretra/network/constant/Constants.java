/*
 * Holds one shared string constant, the key callEntity.
 */
package com.telretra.network.constant;

public class Constants {
    public static String ROOM_KEY = "callEntity";
}
