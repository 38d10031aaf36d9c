/*
 * Two shared int constants: ONE is 1, FIVE is 5.
 */
package com.telretra.network.constant;

public class IntegerConsts {
    public static final int ONE = 1;

    public static final int FIVE = 5;
}
