/*
 * Stand-in for the uni-app host SDK (not served by any registry): the page instance that gives a module its
 * Android context.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
