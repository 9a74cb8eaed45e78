/*
 * Keeps one MQTT connection for the logged-in user and turns each incoming JSON message into a
 * WyGameHandler call on the main thread. subscribe() leads to connect(), which tears down any old
 * client, stores the topic and connects asynchronously. The connect listener then subscribes
 * through subscribeTopic(). unsub() and resubscribe() switch the topic off and on around
 * background and foreground while the connection stays open, using mWantTopic as the switch.
 * mClient, mTopic and mWantTopic are shared by these methods and guarded by the instance lock.
 * messageArrived hands each payload to dispatch on the main looper.
 */
package com.lorlenix.wygamesdk.subscribe;

import android.os.Handler;
import android.os.Looper;

import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import sdk.core.app.config.AppConfig;

/**
 * The logged-in user's MQTT subscription (broker AppConfig.mqttBroker, user name uid, password token,
 * topic "wy/&lt;appId&gt;/&lt;uid&gt;"). A message is a JSON object whose "type" picks the WyGameHandler
 * call and whose other keys are that call's parameters:
 * "marquee" → showMarqueeView(content, height, fontSize, fontColor, backgroundColor, alpha, time, times, showExit, intervals, designWorh);
 * "popup" → openPopupFromUrl(wyUrl);
 * "popupDialog" → showPopupDialog2(width, height, url, shadeClose, showExit, showEffect, showBackground, designWorh);
 * "notification" → showFloatNotification(text, imgUrl).
 * Calls run on the main looper. Every method does nothing when there is no connection.
 */
public class WyMqttService implements MqttCallback {
    /**
     * One instance per process; every subscribe call reuses it, so a new login replaces the
     * previous connection.
     */
    private static WyMqttService sInstance;
    /**
     * messageArrived is called on the MQTT client's own thread, so UI work is posted through this
     * handler to the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MqttAsyncClient mClient;
    private String mTopic;
    /** false between unsub() and resubscribe(): the app is in the background. */
    private boolean mWantTopic;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized WyMqttService getInstance() {
        if (sInstance == null) {
            sInstance = new WyMqttService();
        }
        return sInstance;
    }

    /** Connects as this user and subscribes the user's topic; only when AppConfig.mqttEnabled. */
    public static void subscribe(String uid, String token) {
        // When MQTT is turned off in AppConfig, nothing happens and any existing connection is
        // left as it is.
        if (AppConfig.mqttEnabled) {
            getInstance().connect(uid, token);
        }
    }

    /** subscribe() for a login answer that does not pass through the login callback (fusion login). */
    public static void subscribe(ResultLoginBody body) {
        // A login answer without a user starts no connection.
        if (body.getUser() != null) {
            subscribe(body.getUser().getId(), body.getUser().getToken());
        }
    }

    private synchronized void connect(String uid, String token) {
        // disconnect() also clears mTopic and mWantTopic, which is why both are set again only
        // after this call.
        disconnect();
        // For example, appId "a1" and uid "42" give the topic "wy/a1/42".
        mTopic = "wy/" + AppConfig.appId + "/" + uid;
        mWantTopic = true;
        try {
            // Each connect uses a freshly generated client id, and in-flight message state is kept
            // only in memory.
            mClient = new MqttAsyncClient(AppConfig.mqttBroker, MqttAsyncClient.generateClientId(), new MemoryPersistence());
            // The callback is set before connect so that no message arriving right after the
            // subscription is missed.
            mClient.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(uid);
            // A null token throws here; the catch below logs it and leaves mClient null.
            options.setPassword(token.toCharArray());
            mClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // This runs later on the client's thread; subscribeTopic checks mWantTopic
                    // again, so an unsub() made while connecting still prevents the subscription.
                    subscribeTopic();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // Nothing here retries; the unconnected client stays in mClient until the next
                    // connect or disconnect.
                    LogUtils.error("mqtt connect failed: " + exception);
                }
            });
        } catch (Exception e) {
            LogUtils.error("mqtt connect failed: " + e);
            // With mClient null, the later methods see no connection and do nothing.
            mClient = null;
        }
    }

    private synchronized void subscribeTopic() {
        if (mClient != null && mClient.isConnected() && mWantTopic) {
            try {
                // QoS 1 means at-least-once delivery, so the same message can arrive, and be
                // dispatched, more than once.
                mClient.subscribe(mTopic, 1);
            } catch (MqttException e) {
                LogUtils.error("mqtt subscribe failed: " + e);
            }
        }
    }

    /** Back in the foreground: subscribe the topic again. */
    public synchronized void resubscribe() {
        // When there has been no connect, or after disconnect(), mTopic is null, so the topic
        // stays off and nothing is subscribed.
        mWantTopic = mTopic != null;
        subscribeTopic();
    }

    /** Into the background: stop the topic, keep the connection. */
    public synchronized void unsub() {
        // Cleared before the connection check, so a connect that is still in progress will not
        // subscribe when it succeeds.
        mWantTopic = false;
        if (mClient != null && mClient.isConnected()) {
            try {
                mClient.unsubscribe(mTopic);
            } catch (MqttException e) {
                LogUtils.error("mqtt unsubscribe failed: " + e);
            }
        }
    }

    public synchronized void disconnect() {
        // Clearing the topic keeps a later resubscribe() from subscribing on a client that is
        // closing.
        mTopic = null;
        mWantTopic = false;
        if (mClient == null) {
            return;
        }
        final MqttAsyncClient client = mClient;
        // The field is cleared at once, so a new connect can start while the old client shuts down
        // on its own thread.
        mClient = null;
        // Off the main thread: the broker may be slow to answer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Quiesce time 0 ms, then wait at most 1000 ms for the disconnect to complete.
                    client.disconnectForcibly(0, 1000);
                } catch (MqttException e) {
                    LogUtils.error("mqtt disconnect: " + e);
                }
                try {
                    // Forces the close even if the disconnect did not complete.
                    client.close(true);
                } catch (MqttException e) {
                    LogUtils.error("mqtt close: " + e);
                }
            }
        }).start();
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Only logged; nothing in this class reconnects, so messages stop until the next
        // subscribe.
        LogUtils.error("mqtt connection lost: " + cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        final String payload = new String(message.getPayload());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A payload that is not JSON, or a handler that throws, is logged and the
                    // message is dropped.
                    dispatch(new JSONObject(payload));
                } catch (Exception e) {
                    LogUtils.error("mqtt message not handled: " + payload + " " + e);
                }
            }
        });
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private static void dispatch(JSONObject message) {
        // A message without "type" yields "", which falls to the default branch.
        switch (message.optString("type")) {
            case "marquee":
                // Keys that are missing become "" (or false for showExit) through the opt getters.
                WyGameHandler.showMarqueeView(WyGameHandler.sActivity, message.optString("content"), message.optString("height"),
                        message.optString("fontSize"), message.optString("fontColor"), message.optString("backgroundColor"), message.optString("alpha"),
                        message.optString("time"), message.optString("times"), message.optBoolean("showExit"), message.optString("intervals"),
                        message.optString("designWorh"));
                break;
            case "popup":
                WyGameHandler.openPopupFromUrl(message.optString("wyUrl"));
                break;
            case "popupDialog":
                // A missing width or height reads as 0. The callback only logs how the dialog
                // ended.
                WyGameHandler.showPopupDialog2(WyGameHandler.sActivity, message.optInt("width"), message.optInt("height"),
                        message.optString("url"), message.optBoolean("shadeClose"), message.optBoolean("showExit"), message.optBoolean("showEffect"),
                        message.optString("showBackground"), message.optString("designWorh"), new IResult<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.debug("popup dialog: " + result);
                            }

                            @Override
                            public void onFail(String msg) {
                                LogUtils.debug("popup dialog: " + msg);
                            }
                        });
                break;
            case "notification":
                WyGameHandler.showFloatNotification(message.optString("text"), message.optString("imgUrl"));
                break;
            default:
                // Unknown types are logged and otherwise ignored.
                LogUtils.error("mqtt message of unknown type: " + message);
        }
    }
}
