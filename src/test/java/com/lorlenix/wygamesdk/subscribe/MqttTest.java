/*
 * Runs the SDK's MQTT subscription against a real mosquitto process on a free loopback port,
 * started before each test and stopped after it. A daemon thread reads the broker's verbose output
 * into brokerLog, and the tests wait on its lines: startup, the SDK's subscribe to wy/id/<uid> at
 * QoS 1, an unsubscribe and a client disconnect. A separate paho client publishes marquee and
 * popup JSON on that topic, and the tests then look for the views they open. The server settings
 * point the SDK at this broker before any test starts the game.
 */
package com.lorlenix.wygamesdk.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.ball.OverlayTestBase;
import com.lorlenix.wygamesdk.common.WyGame;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The MQTT subscription against a real broker (Debian's mosquitto) on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest extends OverlayTestBase {
    private static final File MOSQUITTO = new File("/usr/sbin/mosquitto");

    private Process broker;
    private final List<String> brokerLog = new CopyOnWriteArrayList<>();
    private String brokerUrl;
    private MqttClient publisher;
    private String topic;

    @Before
    public void startBroker() throws Exception {
        // A missing binary fails the test rather than skipping it.
        assertTrue("mosquitto is not installed (apt-get install mosquitto)", MOSQUITTO.canExecute());
        int port;
        // Binding port 0 makes the OS pick a free port; the socket closes again so the broker can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes(StandardCharsets.UTF_8));
        // -v makes mosquitto log each connect, subscribe and unsubscribe that the tests match;
        // merging stderr lets one reader see everything.
        broker = new ProcessBuilder(MOSQUITTO.getPath(), "-c", conf.getPath(), "-v").redirectErrorStream(true).start();
        // The thread keeps reading output until the stream ends when the broker is destroyed;
        // brokerLog is safe to read from the test thread meanwhile.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(broker.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    brokerLog.add(line);
                }
            } catch (Exception ignored) {
                // broker stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Nothing connects until the broker has logged that it is running.
        waitUntil(() -> logged(" running"));
        brokerUrl = "tcp://127.0.0.1:" + port;
        server.settings().put("mqttEnabled", true);
        server.settings().put("mqttBroker", brokerUrl);
    }

    @After
    public void stopBroker() throws Exception {
        // WyMqttService is a single instance kept across tests, so its connection is closed before
        // the broker goes away.
        WyMqttService.getInstance().disconnect();
        if (publisher != null) {
            publisher.disconnect();
            publisher.close();
        }
        broker.destroy();
        broker.waitFor();
    }

    private boolean logged(String part) {
        return count(part) > 0;
    }

    /**
     * Counts the log lines containing the text; iterating the copy-on-write list while the reader
     * appends is allowed.
     */
    private int count(String part) {
        int n = 0;
        for (String line : brokerLog) {
            if (line.contains(part)) {
                n++;
            }
        }
        return n;
    }

    /** Starts the game, logs in and waits until the SDK's subscription reached the broker. */
    private void loginSubscribed() throws Exception {
        startGame("1");
        // The topic is "wy/id/" followed by the visitor's uid, the form the SDK subscribes to.
        topic = "wy/id/" + visitorLogin().getUid();
        // Matches mosquitto's verbose subscribe line: a tab, the topic and its QoS.
        waitUntil(() -> logged("\t" + topic + " (QoS 1)"));
        publisher = new MqttClient(brokerUrl, "test-publisher", new MemoryPersistence());
        publisher.connect();
    }

    private void publish(String json) throws Exception {
        // Sent at QoS 1 and not retained, so only a subscriber present at publish time receives
        // it.
        publisher.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    private static String marquee(String content) {
        // All values are strings except showExit: a 5 s pass shown twice with 1 s between passes.
        return "{\"type\":\"marquee\",\"content\":\"" + content + "\",\"height\":\"40\",\"fontSize\":\"16\","
                + "\"fontColor\":\"#FFFFFF\",\"backgroundColor\":\"#000000\",\"alpha\":\"0.6\",\"time\":\"5\","
                + "\"times\":\"2\",\"showExit\":true,\"intervals\":\"1\",\"designWorh\":\"\"}";
    }

    private static String popup(String action) {
        String wyUrl = "wy://popup?url=" + Uri.encode("https://game.example/notice") + "&action=" + action
                + "&is_alpha=1&close_button=1&width=300&height=200";
        return "{\"type\":\"popup\",\"wyUrl\":\"" + wyUrl + "\"}";
    }

    private WebView popupPage() {
        // A popup counts as open while its WebView is attached to a window; null once it is
        // removed.
        return find(WebView.class, v -> v.isAttachedToWindow());
    }

    @Test
    public void marqueeMessageShowsTheMarquee() throws Exception {
        loginSubscribed();

        publish(marquee("Server maintenance at 22:00"));

        waitUntil(() -> findText("Server maintenance at 22:00") != null);
    }

    @Test
    public void popupMessageOpensThePageAndCloseRemovesIt() throws Exception {
        loginSubscribed();

        publish(popup("open"));
        waitUntil(() -> popupPage() != null);
        String loaded = shadowOf(popupPage()).getLastLoadedUrl();
        // The SDK adds a query beginning with uid to the page URL.
        assertTrue(loaded, loaded.startsWith("https://game.example/notice?uid="));
        assertEquals(View.VISIBLE, findText("×").getVisibility());

        publish(popup("close"));
        waitUntil(() -> popupPage() == null);
    }

    @Test
    public void backgroundUnsubscribesAndResumeSubscribesAgain() throws Exception {
        loginSubscribed();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> foreground = am.getRunningAppProcesses();
        // Marks the app's only process as cached, so onStop sees the game in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(background));

        WyGame.onStop(activity);
        waitUntil(() -> logged("Received UNSUBSCRIBE"));

        shadowOf(am).setProcesses(foreground);
        WyGame.onResume(activity);
        // A second subscribe line for the topic shows the subscription was made again on resume.
        waitUntil(() -> count("\t" + topic + " (QoS 1)") == 2);
        publish(marquee("welcome back"));
        waitUntil(() -> findText("welcome back") != null);
    }

    @Test
    public void logoutDisconnects() throws Exception {
        loginSubscribed();
        // The uid is the topic's last segment.
        String uid = topic.substring(topic.lastIndexOf('/') + 1);
        String connected = brokerLog.stream().filter(l -> l.contains("New client connected") && l.contains("u'" + uid + "'")).findFirst().get();
        // The client id is the token after " as " in the broker's connect line, and the disconnect
        // line names the same id.
        String clientId = connected.replaceAll(".* as (\\S+) .*", "$1");

        WyGame.logout();

        waitUntil(() -> logged("Client " + clientId + " disconnected"));
    }
}
