/*
 * Stand-in for the uni-app host SDK (not served by any registry): the JS callback a module answers through.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
