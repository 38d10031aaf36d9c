/*
 * Wraps the application context's WifiManager to compare the current network's SSID, start a scan,
 * read the latest scan results and disconnect.
 */
package com.telretra.network.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtils {

    private final WifiManager wifiManager;

    public WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 当前连接的 WIFI 是否为 ssid（系统返回的 SSID 带引号）
     */
    public boolean isConnect(String ssid) {
        // Adds quotes before comparing, so isConnect of HomeNet matches only a reported SSID of
        // "HomeNet" with its quotes.
        return ("\"" + ssid + "\"").equals(wifiManager.getConnectionInfo().getSSID());
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        return wifiManager.getScanResults();
    }

    public void disconnect() {
        wifiManager.disconnect();
    }
}
