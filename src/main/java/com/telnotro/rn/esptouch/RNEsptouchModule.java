/*
 * Reads the phone's current Wi-Fi and location state, then runs an ESP-Touch smart-config task on
 * a background thread and resolves a promise with the devices that answered. initESPTouch
 * registers a receiver so network or location-provider changes re-read the cached SSID, BSSID and
 * band; getNetInfo and startSmartConfig re-read them directly. startSmartConfig checks permission,
 * location services, connection and band before starting a worker. mWorker and mEsptouchTask,
 * guarded by mLock, let cancelTask (called from finish, onHostDestroy and each new
 * startSmartConfig) interrupt the running task. Outcomes of a started run are resolved through
 * respond with a numeric code rather than rejected.
 */
package com.telnotro.rn.esptouch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.EspNetUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.net.InetAddress;
import java.util.List;

public class RNEsptouchModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = "RNEsptouchModule";
    private final ReactApplicationContext reactContext;
    /**
     * Guards mEsptouchTask and mWorker; a worker compares mWorker with its own thread to tell
     * whether it is still the current run or has been cancelled or replaced.
     */
    private final Object mLock = new Object();
    private IEsptouchTask mEsptouchTask;
    private Thread mWorker;
    /**
     * Only register and unregister read or write this flag, so repeated calls to either are
     * no-ops.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Volatile because the receiver callback and bridge method calls both write these cached
     * values from different threads; they stay empty or false until the first refresh.
     */
    private volatile String mSSID = "";
    private volatile String mBSSID = "";
    private volatile boolean is5GWifi = false;
    private volatile boolean isWifiConnected = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any non-null action reaching here is one of the two registered in the filter, so
            // each simply triggers a full re-read.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            refreshWifiState();
        }
    };

    public RNEsptouchModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registered so onHostDestroy can cancel a running task and drop the receiver.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "RNEsptouch";
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        cancelTask();
        unregisterBroadcastReceiver();
    }

    @ReactMethod
    public void initESPTouch(final Promise promise) {
        try {
            registerBroadcastReceiver();
            refreshWifiState();
            WritableMap result = Arguments.createMap();
            // ready combines the same four conditions startSmartConfig checks, so true means a
            // call made now would pass its checks.
            result.putBoolean("ready", isWifiConnected && !is5GWifi && hasLocationAccess());
            result.putString("ssid", mSSID);
            result.putString("bssid", mBSSID);
            result.putBoolean("is5g", is5GWifi);
            result.putBoolean("wifiConnected", isWifiConnected);
            result.putBoolean("hasLocationPermission", hasLocationPermission());
            result.putBoolean("locationEnabled", isLocationEnabled());
            promise.resolve(result);
        } catch (Throwable e) {
            Log.w(TAG, "initESPTouch failed", e);
            promise.reject("init_failed", e.getMessage(), e);
        }
    }

    @ReactMethod
    public void getNetInfo(final Promise promise) {
        // Does not register the receiver, so it works without initESPTouch having run.
        refreshWifiState();
        WritableMap result = Arguments.createMap();
        result.putString("ssid", mSSID);
        result.putString("bssid", mBSSID);
        result.putBoolean("is5g", is5GWifi);
        result.putBoolean("wifiConnected", isWifiConnected);
        promise.resolve(result);
    }

    @ReactMethod
    public void startSmartConfig(final String pwd, final int device, final Promise promise) {
        // Cancelling first means only one task runs at a time; the earlier worker still calls
        // deliver for its own promise when its task returns.
        cancelTask();
        refreshWifiState();
        // Check order fixes which code wins: permission or location services give -4, then no
        // connection -3, then 5 GHz -2.
        if (!hasLocationPermission()) {
            respond(promise, -4,
                    "Location permission is required to read the current WiFi", null);
            return;
        }
        if (!isLocationEnabled()) {
            respond(promise, -4,
                    "Location services must be enabled to read the current WiFi", null);
            return;
        }
        if (!isWifiConnected) {
            respond(promise, -3,
                    "no Wifi connection", null);
            return;
        }
        if (is5GWifi) {
            respond(promise, -2,
                    "Device does not support 5G Wifi, connect the phone to 2.4G", null);
            return;
        }
        final byte[] ssid = ByteUtil.getBytesByString(mSSID);
        final byte[] bssid = EspNetUtil.parseBssid2bytes(mBSSID);
        final byte[] password = ByteUtil.getBytesByString(pwd == null ? "" : pwd);
        // Only device == 1 selects broadcast packets; any other value passes false.
        final boolean broadcast = device == 1;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                List<IEsptouchResult> results = null;
                try {
                    IEsptouchTask task = new EsptouchTask(ssid, bssid, password, reactContext);
                    task.setPackageBroadcast(broadcast);
                    // Published under mLock so cancelTask on another thread can find and interrupt
                    // it. A run cancelled before this point interrupts its own task instead.
                    synchronized (mLock) {
                        if (mWorker == Thread.currentThread()) {
                            mEsptouchTask = task;
                        } else {
                            task.interrupt();
                        }
                    }
                    results = task.executeForResults(1);
                } catch (Throwable e) {
                    Log.w(TAG, "esptouch task failed", e);
                } finally {
                    // Cleared whether the task succeeded, failed or threw, so cancelTask never
                    // interrupts a finished task. A newer run's task and worker are left alone.
                    synchronized (mLock) {
                        if (mWorker == Thread.currentThread()) {
                            mEsptouchTask = null;
                            mWorker = null;
                        }
                    }
                }
                // Delivered outside the lock and after the fields are cleared, so a new run can
                // start while this promise resolves.
                deliver(promise, results);
            }
        }, "esptouch-smartconfig");
        // mWorker is set before start, so the worker's check always sees itself unless cancelTask
        // cleared it in between, in which case the worker interrupts its own task.
        synchronized (mLock) {
            mWorker = worker;
        }
        worker.start();
    }

    @ReactMethod
    public void finish() {
        cancelTask();
        unregisterBroadcastReceiver();
    }

    private void deliver(Promise promise, List<IEsptouchResult> results) {
        // A null or empty list, including one left by a thrown exception, becomes code -5.
        if (results == null || results.isEmpty()) {
            respond(promise, -5,
                    "Create Esptouch task failed, the EspTouch port could be used by other thread", null);
            return;
        }
        // Only the first result decides between cancelled, failed and success; both cancelled and
        // failed use code 0.
        IEsptouchResult first = results.get(0);
        if (first.isCancelled()) {
            respond(promise, 0, "EspTouch cancelled", null);
            return;
        }
        if (!first.isSuc()) {
            respond(promise, 0, "EspTouch failed", null);
            return;
        }
        WritableArray list = Arguments.createArray();
        // Unsuccessful or null entries are skipped, so with two results where the second failed
        // the list holds one map.
        for (IEsptouchResult res : results) {
            if (res == null || !res.isSuc()) {
                continue;
            }
            WritableMap info = Arguments.createMap();
            info.putString("bssid", res.getBssid() == null ? "" : res.getBssid());
            InetAddress ip = res.getInetAddress();
            info.putString("ip", ip == null ? "" : ip.getHostAddress());
            list.pushMap(info);
        }
        respond(promise, 200, "EspTouch success", list);
    }

    /**
     * Every response has code, msg and a results array, empty when data is null; a null promise is
     * silently dropped.
     */
    private void respond(Promise promise, int status, String message, WritableArray data) {
        if (promise == null) {
            return;
        }
        WritableMap response = Arguments.createMap();
        response.putInt("code", status);
        response.putString("msg", message);
        response.putArray("results", data == null ? Arguments.createArray() : data);
        promise.resolve(response);
    }

    /**
     * Both fields are cleared under the lock so a running worker's finally no longer matches and
     * leaves newer state alone; the interrupt happens outside the lock.
     */
    private void cancelTask() {
        IEsptouchTask task;
        synchronized (mLock) {
            task = mEsptouchTask;
            mEsptouchTask = null;
            mWorker = null;
        }
        if (task != null) {
            try {
                task.interrupt();
            } catch (Throwable ignore) {
                // noop
            }
        }
    }

    private void registerBroadcastReceiver() {
        if (mReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            reactContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            reactContext.registerReceiver(mReceiver, filter);
        }
        mReceiverRegistered = true;
    }

    private void unregisterBroadcastReceiver() {
        if (!mReceiverRegistered) {
            return;
        }
        // Cleared before unregistering, so even if unregisterReceiver throws the module treats the
        // receiver as gone and a later init registers again.
        mReceiverRegistered = false;
        try {
            reactContext.unregisterReceiver(mReceiver);
        } catch (Throwable ignored) {
            // already removed
        }
    }

    private void refreshWifiState() {
        WifiManager wifiManager = (WifiManager) reactContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        onWifiChanged(info);
    }

    private void onWifiChanged(WifiInfo info) {
        // A network id of -1 or the "<unknown ssid>" placeholder Android reports when the SSID
        // can't be read both count as not connected.
        if (info == null
                || info.getNetworkId() == -1
                || info.getSSID() == null
                || "<unknown ssid>".equals(info.getSSID())) {
            mSSID = "";
            mBSSID = "";
            isWifiConnected = false;
            return;
        }
        isWifiConnected = true;
        String ssid = info.getSSID();
        // Android wraps UTF-8 SSIDs in quotes; for example "\"Home\"" becomes Home, while an
        // unquoted name is kept as is.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        mSSID = ssid;
        mBSSID = info.getBSSID() == null ? "" : info.getBSSID();
        // For example 2437 MHz gives false and 5180 MHz gives true.
        int frequency = info.getFrequency();
        // Frequency in MHz within the 5 GHz band
        is5GWifi = frequency > 4900 && frequency < 5900;
    }

    private boolean hasLocationAccess() {
        return hasLocationPermission() && isLocationEnabled();
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse location permission is enough.
        return reactContext.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
                == PackageManager.PERMISSION_GRANTED
                || reactContext.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) reactContext.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        try {
            // Location counts as enabled if either the GPS or the network provider is on; an
            // exception from the manager yields false.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable ignore) {
            return false;
        }
    }
}
