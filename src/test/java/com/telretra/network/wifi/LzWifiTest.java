/*
 * Checks LzWifi's init, module discovery, handover of the home network and Wi-Fi joining under
 * Robolectric, with a UsrC322 on its own thread answering as the device. Calls return at once and
 * answers arrive later from other threads, so await runs the main looper until enough answers have
 * collected. phoneOn sets what the phone is connected to and sees in a scan, and requests reads
 * the network callbacks the plug-in registered. tearDown closes the UsrC322 and the plug-in's
 * DatagramSocketThread so the next test starts without them.
 */
package com.telretra.network.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.telretra.network.DatagramSocketThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.UsrC322;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class LzWifiTest {
    /**
     * Answers from every call share this list, in arrival order.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private final UniJSCallback callback = data -> answers.add((JSONObject) data);
    private Activity host;
    private LzWifi wifi;
    /**
     * Started by findModule; null in tests that never look for a module.
     */
    private UsrC322 module;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        wifi = new LzWifi();
        wifi.mUniSDKInstance = new UniSDKInstance(host);
    }

    @After
    public void tearDown() throws Exception {
        if (module != null) {
            module.close();
        }
        // Read by reflection; it is null when nothing in the test opened it.
        Field socketThread = LzWifi.class.getDeclaredField("socketThread");
        socketThread.setAccessible(true);
        if (socketThread.get(wifi) != null) {
            ((DatagramSocketThread) socketThread.get(wifi)).close();
        }
    }

    /** The module stand-in on loopback, init, then getWiFiName. */
    private void findModule(String name) throws Exception {
        module = new UsrC322(name);
        new Thread(module).start();
        wifi.init(callback);
        wifi.getWiFiName(new JSONObject(), callback);
        // Waits for two answers: init's and getWiFiName's.
        await(2);
    }

    private void await(int count) throws InterruptedException {
        // Up to 200 rounds, each advancing the main looper 100 ms and sleeping 25 ms: about 20 s
        // of looper time and 5 s real before giving up.
        for (int i = 0; i < 200 && answers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // The message lists the answers received, so a timeout shows what did arrive.
        assertEquals(answers.toString(), count, answers.size());
    }

    /**
     * SSIDs are set bare, and the scan list replaces any earlier one.
     */
    private void phoneOn(String ssid, String... scan) {
        WifiManager wifiManager = host.getApplicationContext().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        List<ScanResult> results = new ArrayList<>();
        for (String found : scan) {
            ScanResult result = new ScanResult();
            result.SSID = found;
            results.add(result);
        }
        shadowOf(wifiManager).setScanResults(results);
    }

    /** The network callbacks the plug-in asked for, newest last. */
    private List<ConnectivityManager.NetworkCallback> requests() {
        // Copied, so callbacks registered later do not change a list already read.
        return new ArrayList<>(shadowOf(host.getSystemService(ConnectivityManager.class)).getNetworkCallbacks());
    }

    private static JSONObject home() {
        return JSONObject.parseObject("{\"ssId\":\"HomeNet\",\"password\":\"secret123\"}");
    }

    @Test
    public void initAnswersZeroAndAsksForWifiPermissions() throws Exception {
        wifi.init(callback);
        // init answers code 0 at once, without waiting, and asks for fine location.
        assertEquals(0, answers.get(0).getIntValue("code"));
        assertTrue(Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void initWithoutTheHostsContextAnswers999() {
        // A module with no SDK instance answers 999 from init.
        new LzWifi().init(callback);
        assertEquals(999, answers.get(0).getIntValue("code"));
    }

    @Test
    public void getWiFiNameFindsTheModule() throws Exception {
        findModule("USR-C322");
        // getWiFiName's answer is the second: code 1 with the module's name.
        assertEquals(1, answers.get(1).getIntValue("code"));
        assertEquals("USR-C322", answers.get(1).getString("wifiName"));
    }

    @Test
    public void sendWifiMessageOnTheModulesNetworkGivesItTheHomeNetwork() throws Exception {
        findModule("USR-C322");
        phoneOn("USR-C322");
        long start = System.nanoTime();
        wifi.sendWifiMessage(home(), callback);
        // sendWifiMessage must return within a second, so the exchange with the module runs off
        // the calling thread.
        assertTrue("the UI thread waits", System.nanoTime() - start < 1_000_000_000L);
        await(3);
        assertEquals("HomeNet", module.givenSsid);
        assertEquals("secret123", module.givenPassword);
        assertEquals(0, answers.get(2).getIntValue("code"));
        assertEquals("USR-C322", answers.get(2).getString("wifiName"));
        // The mac arrives as lowercase hex without separators.
        assertEquals("d8b04cc32201", answers.get(2).getString("mac"));
        // The pending network request coming up afterwards gives a fourth answer, code 2.
        requests().get(0).onAvailable(ShadowNetwork.newInstance(1));
        assertEquals(2, answers.get(3).getIntValue("code"));
    }

    @Test
    public void sendWifiMessageJoinsTheModulesNetworkFirst() throws Exception {
        findModule("USR-C322");
        // Off the module's network but seeing it in the scan, the plug-in only requests it and
        // sends nothing yet.
        phoneOn("HomeNet", "Neighbour", "USR-C322");
        wifi.sendWifiMessage(home(), callback);
        assertEquals(1, requests().size());
        assertEquals(null, module.givenSsid);
        // The phone moves to the module's network before the request comes up, so the home network
        // is then sent.
        phoneOn("USR-C322");
        requests().get(0).onAvailable(ShadowNetwork.newInstance(1));
        await(3);
        assertEquals("HomeNet", module.givenSsid);
        assertEquals(0, answers.get(2).getIntValue("code"));
    }

    @Test
    public void connectWifiNetworkAsksForTheNetworkUnlessOnIt() {
        wifi.init(callback);
        phoneOn("Cafe");
        // Already on Cafe no request is made; from HomeNet one is.
        wifi.connectWifiNetwork("Cafe", "pw", null);
        assertEquals(0, requests().size());
        phoneOn("HomeNet");
        wifi.connectWifiNetwork("Cafe", "pw", null);
        assertEquals(1, requests().size());
    }

    @Test
    public void belowAndroid10APasswordJoinsAsWpa2() {
        int sdk = Build.VERSION.SDK_INT;
        // Forces Android 9 and restores the real level in finally, so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            wifi.init(callback);
            phoneOn("USR-C322");
            wifi.connectWifiNetwork("HomeNet", "secret123", null);
            // Below Android 10 the network is added as a WifiConfiguration with the key quoted and
            // WPA_PSK set.
            WifiConfiguration config = host.getSystemService(WifiManager.class).getConfiguredNetworks().get(0);
            assertEquals("\"secret123\"", config.preSharedKey);
            assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void anotherModuleOrAReplyThatDoesNotSplitAnswers999() throws Exception {
        // A module named USR-W610 makes getWiFiName answer 999.
        findModule("USR-W610");
        assertEquals(999, answers.get(1).getIntValue("code"));
        // A reply without commas sent to loopback port 26000 reaches the plug-in and is answered
        // 999 with the raw text as result.
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] reply = "no commas".getBytes();
            socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), 26000));
        }
        await(3);
        assertEquals(999, answers.get(2).getIntValue("code"));
        assertEquals("no commas", answers.get(2).getString("result"));
    }

    @Test
    public void noOptionsNoModuleNetworkOrNoSsidAnswer999() throws Exception {
        findModule("USR-C322");
        // Null options, a scan without the module's network and an empty SSID each add one answer,
        // all 999, and none requests a network.
        wifi.sendWifiMessage(null, callback);
        phoneOn("HomeNet", "Neighbour");
        wifi.sendWifiMessage(home(), callback);
        wifi.connectWifiNetwork("", "pw", null);
        assertEquals(5, answers.size());
        for (JSONObject answer : answers.subList(2, 5)) {
            assertEquals(999, answer.getIntValue("code"));
        }
        assertEquals(0, requests().size());
    }
}
