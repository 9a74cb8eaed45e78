// Stand-in for the channel SDKs (channel sign-in, billing and ads) that FusionUtil drives; it contacts no channel.
package channel;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sign-in hands back one channel account per install, billing answers "unpaid", and every report
 * (registration, login, role, paid order, ad request, exit) is kept in {@link #records}.
 */
public final class ChannelSdk {

    public interface LoginListener {
        void onLogin(String openId, String accessToken);
    }

    public interface ResultListener {
        void onResult(boolean ok, String msg);
    }

    /** What the game reported to the channel, oldest first, e.g. "register:visitor:1001". */
    public static final List<String> records = new ArrayList<>();

    private static String openId;
    private static String accessToken;
    private static String oaid = "";

    public static void setOaid(String id) {
        oaid = id;
    }

    public static void onLifecycle(String event) {
        Log.d("ChannelSdk", event);
    }

    /** The channel's own sign-in: the same account each time, a fresh token after a logout. */
    public static void login(Activity activity, LoginListener listener) {
        if (openId == null) {
            openId = "ch" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        }
        if (accessToken == null) {
            accessToken = UUID.randomUUID().toString().replace("-", "");
        }
        listener.onLogin(openId, accessToken);
    }

    public static void logout() {
        accessToken = null;
    }

    /** The channel's billing: the order is recorded and answered as not paid. */
    public static void pay(Activity activity, String cpOrderId, String amount, ResultListener listener) {
        report("pay", cpOrderId, amount);
        listener.onResult(false, "unpaid");
    }

    public static void showAd(Activity activity, String adId, String adType, ResultListener listener) {
        report("ad", adId, adType, oaid);
        listener.onResult(false, "no ad to show");
    }

    public static void report(String event, String... values) {
        StringBuilder sb = new StringBuilder(event);
        for (String v : values) {
            sb.append(':').append(v);
        }
        records.add(sb.toString());
    }
}
