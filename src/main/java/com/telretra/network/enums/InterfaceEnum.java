/*
 * Contract for types that supply a value string and a text string.
 */
package com.telretra.network.enums;

public interface InterfaceEnum {

    String getValue();

    String getText();
}
