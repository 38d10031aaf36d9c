/*
 * Drives the LzWifi and LzVideo modules from standard input inside a Robolectric run, acting as
 * both the host app and the phone around them. Each line that is not blank and does not start with
 * # is echoed, then routed: phone lines change the shadowed Wi-Fi state, trtc lines fire events on
 * the listener held by the shared TRTCCloud, and anything else is a Module.method call made by
 * reflection. After every line, settle runs the main looper and plays Android's answers. Started
 * activities, permission requests, network requests and toasts from one line are therefore handled
 * before the next line is read, and the fields carry that state from line to line.
 */
package com.telretra.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telretra.network.video.LzVideo;
import com.telretra.network.wifi.LzWifi;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The start: plays the uni-app host that loads the plug-in, with Robolectric as Android. Reads from standard
 * input, one a line, the calls JS would make ({@code LzWifi.getWiFiName {}}, {@code LzWifi.init}), calls the
 * module's method on the main thread with a callback that prints {@code Module.method -> {json}}, and lines
 * that play the phone ({@code phone wifi SSID}, {@code phone scan SSID...}, {@code phone up [SSID]},
 * {@code phone deny}) and the TRTC server ({@code trtc onRemoteUserEnterRoom u2} and the other events).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Keyed by the text before the dot in a call line, e.g. LzWifi in LzWifi.init.
     */
    private final Map<String, UniModule> modules = new LinkedHashMap<>();
    /**
     * Every activity that settle checks for permission requests: the host plus each activity a
     * module starts.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Requests already answered, so each is answered once although getLastRequestedPermission
     * keeps returning it; phone deny also revokes these.
     */
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    /**
     * Network callbacks the plug-in registered, in the order settle first saw them; phone up
     * answers the last one.
     */
    private final List<ConnectivityManager.NetworkCallback> requested = new ArrayList<>();
    private Activity host;
    /**
     * Set by phone deny and cleared once the next new permission request is refused, so only that
     * one request is refused.
     */
    private boolean deny;
    /**
     * Number of toasts already reported, so settle prints only a toast shown since the previous
     * line.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // The host serves as the context for WifiManager, TRTCCloud and the application shadow
        // throughout.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        activities.add(host);
        modules.put("LzWifi", new LzWifi());
        modules.put("LzVideo", new LzVideo());
        for (UniModule module : modules.values()) {
            // Without this instance init answers 999, as LzWifiTest checks.
            module.mUniSDKInstance = new UniSDKInstance(host);
        }
        // Registers a 3000 ms length with no preparation delay for the bell resource, so a
        // Robolectric media player set to it can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + host.getPackageName() + "/"
                + R.raw.bell), new ShadowMediaPlayer.MediaInfo(3000, 0));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // One command per line; the run ends when standard input closes.
        for (String line; (line = in.readLine()) != null; ) {
            // Splits on runs of spaces, so "phone  scan A B" gives phone, scan, A, B; a blank line
            // gives a single empty word.
            String[] words = line.trim().split(" +");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("phone")) {
                phone(words);
            } else if (words[0].equals("trtc")) {
                trtc(words);
            } else {
                call(line.trim());
            }
            // Runs after phone and trtc lines too, so their effects show before the next command.
            settle();
        }
    }

    /** Calls a module's method: a JSONObject parameter takes the line's JSON, a String one the next item of its JSON array. */
    private void call(String line) throws Exception {
        // Splits at the first space only, so the JSON may itself contain spaces:
        // "LzWifi.getWiFiName {}" gives the name LzWifi.getWiFiName and the JSON {}.
        String[] parts = line.split(" ", 2);
        String name = parts[0];
        int dot = name.indexOf('.');
        // Without a dot, dot is -1 and the module name is empty, so no module matches and the line
        // ends as no such method.
        UniModule module = modules.get(name.substring(0, Math.max(dot, 0)));
        // A line with no JSON passes null to JSONObject parameters.
        Object json = parts.length > 1 ? JSON.parse(parts[1]) : null;
        // Matches by name alone; the first public method found with that name is invoked, whatever
        // its parameters.
        for (Method method : module == null ? new Method[0] : module.getClass().getMethods()) {
            if (method.getName().equals(name.substring(dot + 1))) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == UniJSCallback.class) {
                        // Each callback prints the module's answer as JSON after the full
                        // Module.method name.
                        args[i] = (UniJSCallback) data -> System.out.println(name + " -> " + JSON.toJSONString(data));
                    } else if (types[i] == JSONObject.class) {
                        args[i] = json;
                    } else {
                        // Any other parameter takes the JSON array element at that parameter's own
                        // index, so a method taking two Strings reads elements 0 and 1.
                        args[i] = ((JSONArray) json).getString(i);
                    }
                }
                try {
                    method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    System.out.println(name + " threw " + e.getCause());
                }
                // Stops after the first match, so the fallback message below is reached only when
                // nothing matched.
                return;
            }
        }
        System.out.println("no such method: " + name);
    }

    /** What the phone's Wi-Fi does: the network it is on, what a scan finds, the network asked for last coming up (the phone then on SSID). */
    private void phone(String[] words) {
        WifiManager wifiManager = host.getApplicationContext().getSystemService(WifiManager.class);
        String command = words.length > 1 ? words[1] : "";
        // wifi and up with an SSID both set the connection info first, so for up the phone is
        // already on that SSID when the callback runs.
        if (words.length > 2 && (command.equals("wifi") || command.equals("up"))) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(words[2]);
            shadowOf(wifiManager).setConnectionInfo(info);
        }
        // wifi needs nothing more; a bare "phone wifi" changes nothing.
        switch (command) {
            case "wifi":
                break;
            case "scan":
                List<ScanResult> results = new ArrayList<>();
                // Each word after scan becomes one ScanResult with only its SSID set; "phone scan"
                // alone clears the list.
                for (String ssid : Arrays.copyOfRange(words, 2, words.length)) {
                    ScanResult result = new ScanResult();
                    result.SSID = ssid;
                    results.add(result);
                }
                shadowOf(wifiManager).setScanResults(results);
                break;
            case "up":
                if (requested.isEmpty()) {
                    System.out.println("phone: no network was asked for");
                } else {
                    // Answers the newest request with a network whose id is the request count, so
                    // the first request gets network 1.
                    requested.get(requested.size() - 1).onAvailable(ShadowNetwork.newInstance(requested.size()));
                }
                break;
            case "deny":
                // Refuses the next request settle answers, and revokes now every permission
                // already granted through an answered request.
                deny = true;
                for (ShadowActivity.PermissionsRequest request : answered) {
                    shadowOf(host.getApplication()).denyPermissions(request.requestedPermissions);
                }
                break;
            default:
                System.out.println("phone: wifi SSID | scan SSID... | up [SSID] | deny");
        }
    }

    /** Hands an event to the listener the call screen gave TRTC, as Tencent's server would. */
    private void trtc(String[] words) {
        // A null listener means no call screen has set one on the shared instance.
        TRTCCloudListener listener = TRTCCloud.sharedInstance(host).listener;
        if (listener == null || words.length < 3) {
            System.out.println("trtc: no call screen listens, or no user or code given");
            return;
        }
        // Words after the third, joined with spaces: "trtc onError -3301 enter failed" gives
        // "enter failed"; with exactly three words it is empty.
        String rest = String.join(" ", Arrays.copyOfRange(words, Math.min(3, words.length), words.length));
        switch (words[1]) {
            case "onRemoteUserEnterRoom":
                listener.onRemoteUserEnterRoom(words[2]);
                break;
            case "onUserVideoAvailable":
                // Boolean.parseBoolean reads any text other than true, ignoring case, as false.
                listener.onUserVideoAvailable(words[2], Boolean.parseBoolean(rest));
                break;
            case "onRemoteUserLeaveRoom":
                listener.onRemoteUserLeaveRoom(words[2], Integer.parseInt(rest));
                break;
            case "onError":
                // For onError the third word is the error code and rest is the message.
                listener.onError(Integer.parseInt(words[2]), rest, new Bundle());
                break;
            case "onRecvSEIMsg":
                // rest goes as its UTF-8 bytes, the message payload.
                listener.onRecvSEIMsg(words[2], rest.getBytes(StandardCharsets.UTF_8));
                break;
            default:
                System.out.println("trtc: no such event " + words[1]);
        }
    }

    /** Lets answers from other threads and the main thread's delayed work (5 s of its clock) arrive, then does Android's part: activities, permissions, network requests, toasts. */
    private void settle() throws Exception {
        // 20 rounds advance the main looper's clock 250 ms each, 5 s in all, and sleep 50 ms of
        // real time each, about 1 s, for other threads to post their answers.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        Intent intent;
        // Each recorded start is built and set up in turn, running its creation and adding it to
        // the activities checked below.
        while ((intent = shadowOf(host.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
            if (intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("phone: starts " + type.getSimpleName());
                activities.add(Robolectric.buildActivity(type, intent).setup().get());
            }
        }
        for (Activity activity : activities) {
            // Only an activity's latest request is seen, so an earlier one made during the same
            // line goes unanswered.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                int[] results = new int[request.requestedPermissions.length];
                // All permissions in one request get the same answer.
                Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
                if (!deny) {
                    // Only grants are recorded on the application, so later permission checks
                    // pass; a refusal is only answered.
                    shadowOf(host.getApplication()).grantPermissions(request.requestedPermissions);
                }
                System.out.println("phone: " + (deny ? "refused " : "allowed ") + String.join(", ", request.requestedPermissions));
                // One-shot: after refusing a request, later ones are allowed again.
                deny = false;
                // Delivers the answer to the activity that asked, as Android does after its
                // dialog.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        // The shadow keeps every registered callback, so contains keeps each one from being added
        // or announced twice.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(host.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            if (!requested.contains(callback)) {
                requested.add(callback);
                System.out.println("phone: the plug-in asks for a Wi-Fi network (phone up: it comes up)");
            }
        }
        // Only the latest toast's text is printed, even if several were shown since the previous
        // line.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("phone: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }
}
