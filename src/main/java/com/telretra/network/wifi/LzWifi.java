/*
 * Runs as a uni-app module that finds a provisioning device over UDP, joins the device's Wi-Fi and
 * sends it the credentials of another network. init must run first: it creates the WifiUtils
 * helper, a DatagramSocketThread that delivers replies to the handler, and a SendMessageThread
 * that drains queued frames to that socket. getWiFiName sets status to INITIAL_WIFI and queues a
 * search command. sendWifiMessage sets status to CONNECT_WIFI, stores the options and either sends
 * the credentials at once or joins the device network first. Joining is reported by a
 * NetworkCallback (Android Q and later) or a broadcast receiver (earlier), which calls
 * sendWifiPwd; the handler parses each reply by the current status. Every asynchronous result goes
 * to the most recently stored JS callback as a JSON object whose "code" is 0, 1 or 2 on success
 * and 999 on failure.
 */
package com.telretra.network.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.telretra.network.DatagramSocketThread;
import com.telretra.network.constant.NetworkStatus;
import com.telretra.network.util.CHexConverUtils;
import com.telretra.network.util.ToolUtils;
import com.telretra.network.util.WifiUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LzWifi extends UniModule {

    public static String TAG = LzWifi.class.getName();

    /**
     * wifi相关信息
     */
    private String mac = "", wifiName = "", wifiIp = "";

    /**
     * Compared by exact string equality with each reply converted by byte2HexStr, so the reply's
     * hex text must match this spacing and letter case exactly.
     */
    private String RESULT = "FF 00 03 82 01 01 87";

    /**
     * Chooses how handleMessage parses a reply and stops sendWifiPwd from running twice; it stays
     * null until getWiFiName or sendWifiMessage sets it.
     */
    private NetworkStatus status;

    private DatagramSocketThread socketThread;

    private SendMessageThread messageThread;

    private WifiUtils wifiUtils;

    /**
     * Accepted device names; the third comma-separated field of a discovery reply must appear in
     * this list.
     */
    private List<String> defaultWifiName = Arrays.asList("USR-C322");

    private Context context;

    /**
     * Replaced by each getWiFiName or sendWifiMessage call, so results of earlier pending requests
     * go to the newest caller.
     */
    private UniJSCallback callback;

    private boolean isSearchWiFiName = false;

    private boolean isSendWiFi = false;

    private WifiBroadcastReceiver wifiReceiver;

    private int searchWiFiCount = 0;

    private int sendWiFi = 0;

    /**
     * Credentials from sendWifiMessage, read through the keys "ssId" and "password" by the handler
     * and by sendWifiPwd.
     */
    private JSONObject options;

    /**
     * Kept so that the previous network request is unregistered before a new one is made.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Requested all together as soon as any one of them is found missing.
     */
    public String[] accessWifiStatePermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE
    };

    /**
     * 接收 byte 回调
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only messages with what == 1 are handled, and their obj must be a byte array.
            if (msg.what == 1) {
                byte[] data = (byte[]) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject();
                    String hexStr = CHexConverUtils.byte2HexStr(data, data.length);
                    // A reply equal to RESULT is treated as an acknowledgement whatever the
                    // status. It joins the network in options and reports code 0 with the mac
                    // stripped of colons and lowercased, for example "AB:CD" becomes "abcd".
                    if (RESULT.equals(hexStr)) {
                        //设置连接wifi
                        if (options != null && !options.isEmpty()) {
                            connectWifiNetwork(options.getString("ssId"), options.getString("password"), null);
                        }
                        jsonObject.put("code", 0);
                        jsonObject.put("wifiName", wifiName);
                        jsonObject.put("mac", mac.replace(":", "").toLowerCase());
                        if (callback != null) {
                            callback.invoke(jsonObject);
                        }
                        return;
                    }
                    // Any other reply is turned back into text and read as comma-separated fields.
                    String dataStr = CHexConverUtils.hexStr2Str(hexStr);
                    switch (status) {
                        case INITIAL_WIFI:

                            try {
                                // Fields are read as 0 = ip, 1 = mac, 2 = name. For example,
                                // "a,B1,N" sets wifiIp "a", mac "b1" and wifiName "N", but only if
                                // "N" is in defaultWifiName. A reply with fewer than three fields
                                // throws here and is reported as 999 together with the raw text.
                                String[] deviceInfo = dataStr.split(",");
                                Log.i(TAG, "deviceInfo" + deviceInfo[2]);
                                if (defaultWifiName.contains(deviceInfo[2])) {
                                    mac = deviceInfo[1].toLowerCase();
                                    wifiName = deviceInfo[2];
                                    wifiIp = deviceInfo[0];

                                    if (defaultWifiName.contains(wifiName)) {
                                        jsonObject.put("code", 1);
                                        jsonObject.put("wifiName", wifiName);
                                    } else {
                                        jsonObject.put("code", 999);
                                        jsonObject.put("message", "未获取到 WIFI 名称 " + defaultWifiName);
                                    }
                                    searchWiFiCount = 100;
                                }
                            } catch (Exception e) {
                                jsonObject.put("code", 999);
                                jsonObject.put("result", dataStr);
                                jsonObject.put("message", "查询 WIFI 名称失败 ");
                            } finally {
                                // If the name was not accepted, nothing has been put yet, so the
                                // 999 "not found" result is sent. The callback is invoked on every
                                // path whenever it is non-null.
                                if (jsonObject.isEmpty()) {
                                    jsonObject.put("code", 999);
                                    jsonObject.put("message", "未获取到 WIFI 名称 " + defaultWifiName);
                                }
                                if (callback != null) {
                                    searchWiFiCount = 100;
                                    callback.invoke(jsonObject);
                                }
                            }
                            break;
                        // A reply in this state starts joining the network in options, then
                        // reports the mac and version. For example, "a,b,c,d" gives mac "b" and
                        // version "d"; three or fewer fields, or an empty reply, give 999.
                        case CONNECT_WIFI:
                            isSendWiFi = true;
                            //设置连接wifi
                            if (options != null && !options.isEmpty()) {
                                connectWifiNetwork(options.getString("ssId"), options.getString("password"), null);
                            }
                            if (!TextUtils.isEmpty(dataStr)) {
                                String[] wifi = dataStr.split(",");
                                if (wifi.length > 3) {
                                    jsonObject.put("code", 0);
                                    jsonObject.put("mac", wifi[1]);
                                    jsonObject.put("version", wifi[3]);
                                } else {
                                    jsonObject.put("code", 999);
                                    jsonObject.put("message", "发送失败，请重试！");
                                }
                            } else {
                                jsonObject.put("code", 999);
                                jsonObject.put("message", "发送失败，请重试！");
                            }
                            if (jsonObject.isEmpty()) {
                                jsonObject.put("code", 999);
                                jsonObject.put("message", "发送失败，请重试！");
                            }
                            if (callback != null) {
                                callback.invoke(jsonObject);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Errors here are only logged, so if one occurs before a callback is invoked,
                    // JS gets no answer for that reply.
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Used when the module runs outside a uni-app instance; init replaces this value whenever
     * mUniSDKInstance is non-null.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 初始化
     *
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void init(UniJSCallback callback) {
        // Calling init again closes the old socket thread and stops the old sender before starting
        // new ones, so only one of each is live. Its outcome (code 0, or 999 with the exception
        // message) goes straight to the given callback, which must not be null.
        JSONObject jsonObject = new JSONObject();
        try {
            if (mUniSDKInstance != null) {
                context = mUniSDKInstance.getContext();
            }
            wifiUtils = new WifiUtils(context);
            if (socketThread != null) {
                socketThread.close();
            }
            if (messageThread != null) {
                messageThread.setSend(false);
                messageThread.interrupt();
            }
            socketThread = new DatagramSocketThread(handler);
            socketThread.init();
            socketThread.start();

            messageThread = new SendMessageThread();
            messageThread.start();

            checkSelfPermission(context);

            jsonObject.put("code", 0);
            jsonObject.put("message", "初化成功！");
        } catch (Exception e) {
            jsonObject.put("code", 999);
            jsonObject.put("message", e.getMessage());
        }
        callback.invoke(jsonObject);
    }

    /**
     * On Android M and later, the first missing permission triggers one request for the whole
     * array with request code 0. The result is not awaited, and the cast requires context to be an
     * Activity.
     */
    public void checkSelfPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //校验是否已具有所需权限，缺少任一权限则整体申请
            for (String permission : accessWifiStatePermissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, accessWifiStatePermissions, 0);
                    return;
                }
            }
        }
    }

    /**
     * 广播查询设备信息
     *
     * @param options  参数。
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void getWiFiName(JSONObject options, UniJSCallback callback) {
        // Stores the callback and switches to INITIAL_WIFI before queuing the search command, so
        // that the next non-acknowledgement reply is parsed as device information; the answer
        // arrives later through the handler.
        try {
            searchWiFiCount = 0;
            // With no callback there is nowhere to report to, so the call only logs and returns.
            if (callback == null) {
                Log.e(TAG, "回调函数不能为空！ ");
                return;
            }
            Log.i(TAG, "getWiFiName");
            this.callback = callback;
            status = NetworkStatus.INITIAL_WIFI;
            //发送命令获取设备信息
            sendSearchMac();
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 999);
            jsonObject.put("message", e.getMessage());
            callback.invoke(jsonObject);
        }
    }

    /**
     * 连接wifi 并发送wifi 信息 至配网模块
     *
     * @param options  参数
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void sendWifiMessage(JSONObject options, UniJSCallback callback) {
        JSONObject jsonObject = new JSONObject();
        if (callback == null || options == null) {
            jsonObject.put("code", 999);
            jsonObject.put("message", "参数及回调函数不能为空！ ");
            if (callback != null) {
                callback.invoke(jsonObject);
            }
            return;
        }
        // Status and options are stored before any connection attempt, because the handler and the
        // connection callbacks read them.
        status = NetworkStatus.CONNECT_WIFI;
        this.callback = callback;
        this.options = options;
        //判断当前连接是否是查询到的设备 wifi，如果是，直接发送配网信息
        if (wifiUtils.isConnect(wifiName)) {
            sendWifiPwd();
        } else {
            //重新搜索 wifi
            wifiUtils.startScan();
            ScanResult wifi = findWifiBySsId(wifiName);
            // The discovered name is not in the scan list; the 999 message names both the accepted
            // list and the name that was searched for.
            if (wifi == null) {
                JSONObject json = new JSONObject();
                json.put("code", 999);
                json.put("message", "未获取到 WIFI 名称 " + defaultWifiName + "，" + wifiName);
                callback.invoke(json);
                return;
            }
            // The device network is joined without a password; on success the connection callbacks
            // call sendWifiPwd.
            connectWifiNetwork(wifi.SSID, null, null);
        }
    }

    /**
     * 连接到指定的Wifi
     *
     * @param ssId:     wifi名称
     * @param password: wifi密码
     * @param bssId:    路由器Bssid
     */
    public void connectWifiNetwork(String ssId, String password, String bssId) {

        // Serves both to join the device network (from sendWifiMessage) and the target network
        // (from the handler). An empty ssId reports 999 through the stored callback, which must be
        // set. An existing connection returns with no callback at all.
        if (TextUtils.isEmpty(ssId)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 999);
            jsonObject.put("message", "WIFI名称不能为空！");
            callback.invoke(jsonObject);
            return;
        }
        if (wifiUtils.isConnect(ssId)) return;

        wifiUtils.disconnect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectHigherSystem(ssId, password, bssId);
        } else {
            connectLowerSystem(ssId, password);
        }
    }

    /**
     * Registers a fresh receiver in place of any previous one before connecting, so that
     * connection events reach WifiBroadcastReceiver. Without fine location permission it returns
     * after registering and does not try to connect.
     */
    private void connectLowerSystem(String ssId, String password) {
        if (wifiReceiver != null) {
            context.unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(wifiReceiver, intentFilter);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        int wcgID = -1;
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            // Saved configurations keep the SSID in double quotes, hence the quoting. If several
            // match, the last one wins.
            if (("\"" + ssId + "\"").equals(wifiConfiguration.SSID))
                wcgID = wifiConfiguration.networkId;
        }
        // No saved configuration exists, so one is built: an open network when there is no
        // password, otherwise WPA-PSK with the quoted passphrase.
        if (wcgID == -1) {
            WifiConfiguration wc = new WifiConfiguration();
            wc.allowedAuthAlgorithms.clear();
            wc.allowedGroupCiphers.clear();
            wc.allowedKeyManagement.clear();
            wc.allowedPairwiseCiphers.clear();
            wc.allowedProtocols.clear();
            wc.SSID = "\"" + ssId + "\"";
            if (TextUtils.isEmpty(password)) {
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                wc.hiddenSSID = true;
                wc.preSharedKey = "\"" + password + "\"";
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.wepTxKeyIndex = 0;
            }
            wcgID = wifiManager.addNetwork(wc);
        }
        // The second argument true asks the system to use this network and disable the others.
        wifiManager.enableNetwork(wcgID, true);
    }

    /**
     * The SSID is matched as a prefix, so "ABC" also matches "ABC-2". Removing the INTERNET
     * capability lets a network with no internet access satisfy the request.
     */
    private void connectHigherSystem(String ssId, String password, String bssId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(ssId, PatternMatcher.PATTERN_PREFIX));
        if (!TextUtils.isEmpty(bssId)) {
            builder.setBssid(MacAddress.fromString(bssId));
        }
        if (!TextUtils.isEmpty(password)) {
            builder.setWpa2Passphrase(password);
        }
        final WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();
        final NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .build();
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(@NonNull Network network) {
                // SEND_DATA here means the credentials were already sent and this is the join to
                // the target network, so code 2 is reported; otherwise this is the device network
                // and the credentials are sent.
                if (status.equals(NetworkStatus.SEND_DATA)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 2);
                    jsonObject.put("message", "WIFI连接还原！");
                    callback.invoke(jsonObject);
                } else {
                    //发送wifi信息至配网模块
                    sendWifiPwd();
                }
            }

            @Override
            public void onUnavailable() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 999);
                jsonObject.put("message", "WIFI名称：" + ssId + "连接失败！");
                callback.invoke(jsonObject);
            }
        };
        //request the specified network
        connectivityManager.requestNetwork(networkRequest, networkCallback);
    }


    /**
     * 根据 WIFI 名称查询
     *
     * @param wiFiName WIFI 名称
     * @return 匹配的扫描结果，未找到返回 null
     */
    public ScanResult findWifiBySsId(String wiFiName) {
        List<ScanResult> wifiList = wifiUtils.getWifiList();
        Log.e(TAG, "=发现网络==== " + wiFiName);
        Log.e(TAG, "=发现网络数量==== " + wifiList.size());
        if (wifiList.size() == 0) {
            return null;
        }

        for (int i = 0; i < wifiList.size(); i++) {
            ScanResult scanResult = wifiList.get(i);
            if (wiFiName.equals(scanResult.SSID)) {
                return scanResult;
            }
        }
        return null;
    }

    private void sendSearchMac() {
        Log.d(TAG, "=发送获取设备mac地址命令====");
        // The command text is converted to hex and back to bytes, so the frame carries the text's
        // own bytes; it is queued for the sender thread.
        byte[] msg = CHexConverUtils.hexStr2Bytes(CHexConverUtils.str2HexStr("www.usr.cn"));
        messageThread.putMessage(msg);
    }

    /**
     * 发送wifi密码
     */
    private void sendWifiPwd() {

        // The guard makes the credentials go out once per flow, even if the handler, the receiver
        // or the network callback calls this again. Status is set before the options check, so
        // that later calls return here until sendWifiMessage resets the status.
        if (status.equals(NetworkStatus.SEND_DATA)) {
            return;
        }
        status = NetworkStatus.SEND_DATA;

        socketThread.init();
        Log.e(TAG, "=正在发送wifi密码====");

        if (options == null || options.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 999);
            jsonObject.put("message", "WIFI名称及密码不能为空！");
            callback.invoke(jsonObject);
            return;
        }

        // The frame is built from the stored ssId and password with 0 as the third argument, then
        // posted to the handler to be queued 4000 ms later.
        byte[] msg = ToolUtils.generate_02_data(this.options.getString("ssId"), this.options.getString("password"), 0);
        // Sent 4 s later, without holding up the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageThread.putMessage(msg);
            }
        }, 4 * 1000);
    }

    /**
     * 自定义监听wifi状态
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only network-state broadcasts carry this extra; the other registered actions stop at
            // the null check.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                return;
            }
            Log.i(TAG, "--NetworkInfo--" + networkInfo.toString());
            // A drop before the credentials are sent is reported as 999; drops after SEND_DATA are
            // ignored.
            if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                if (!status.equals(NetworkStatus.SEND_DATA)) {
                    Log.i(TAG, "wifi没连接上");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 999);
                    jsonObject.put("message", "WIFI连接错误！");
                    callback.invoke(jsonObject);
                }
            } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                //wifi连接上了
                Log.i(TAG, "wifi连接上了");
                // Connecting in SEND_DATA means the target network was joined, so the receiver
                // unregisters itself and reports code 2.
                if (status.equals(NetworkStatus.SEND_DATA)) {
                    context.unregisterReceiver(wifiReceiver);
                    wifiReceiver = null;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", 2);
                    jsonObject.put("message", "WIFI连接还原！");
                    callback.invoke(jsonObject);
                } else {
                    //发送wifi信息至配网模块
                    sendWifiPwd();
                }

            }

        }
    }

    /**
     * Socket 发送数据线程
     */
    private class SendMessageThread extends Thread {
        /**
         * A single consumer: run holds the monitor except while waiting, drains the whole queue,
         * then waits for the next putMessage.
         */
        public String TAG = SendMessageThread.class.getName();
        private Queue<byte[]> sendMessageQueue;
        private boolean send = true;

        public SendMessageThread() {
            sendMessageQueue = new LinkedList<>();
        }

        /**
         * The consumer waits only after emptying the queue, so an empty queue here means it may be
         * waiting and must be woken. The wake-up is delivered once this method releases the lock;
         * a second put before that sees a non-empty queue and skips notify, and both frames are
         * still drained.
         */
        public synchronized void putMessage(byte[] msg) {
            if (sendMessageQueue.size() == 0)
                notify();
            sendMessageQueue.offer(msg);
        }

        @Override
        public void run() {
            synchronized (this) {
                while (send) {
                    Log.i(TAG, String.valueOf(sendMessageQueue.size()));
                    // Polled frames are dropped if socketThread is null.
                    while (sendMessageQueue.size() > 0) {
                        byte[] msg = sendMessageQueue.poll();
                        if (socketThread != null) {
                            socketThread.sendMsg(msg);
                        }
                    }
                    try {
                        // init stops the thread by clearing send and interrupting; the interrupt
                        // ends the wait, and the loop then exits on the send flag.
                        wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

            }
        }

        public void setSend(boolean send) {
            this.send = send;
        }
    }
}
