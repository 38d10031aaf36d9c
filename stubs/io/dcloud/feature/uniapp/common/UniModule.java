/*
 * Stand-in for the uni-app host SDK (not served by any registry): the base of a plug-in module. The host
 * creates the module, then sets mUniSDKInstance.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
