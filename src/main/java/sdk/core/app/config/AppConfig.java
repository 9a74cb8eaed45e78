/*
 * Process-wide mutable static fields that other classes read and write directly. Nothing here
 * locks or resets them, so values last until overwritten or the process ends. String fields start
 * as "", so readers can use isEmpty without null checks. The exceptions are environment, which
 * starts as "release", and showGameIcon, which starts as "1". Every boolean starts false.
 */
package sdk.core.app.config;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK configuration and session state: filled by init (server settings) and by login.
 */
public class AppConfig {
    public static String appId = "";
    public static String appSecret = "";
    /**
     * uid and token are appended by ResourceUtils.formatUrl. While they are still empty, the url
     * gets "uid=&token=".
     */
    public static String uid = "";
    public static String token = "";
    public static String userName = "";
    public static String environment = "release";
    public static String campaignId = "";
    public static String h5GameUrl = "";
    public static String defaultGameUrl = "";
    public static String fallbackGameUrl = "";
    public static String wxAppId = "";
    public static String fastLoginKey = "";
    public static String boostLengthLimit = "";
    public static String testRoleInfo = "";
    /**
     * RetrofitUtils.testReport prefers this value when non-empty and falls back to the saved
     * "BaseUrlTestReport" otherwise.
     */
    public static String testReportUrl = "";
    public static String redirectUrl = "";
    public static String agreementUrl = "";
    public static String privacyUrl = "";
    public static String logoImageUrl = "";
    public static String customerQq = "";
    public static String showGameIcon = "1";
    public static String fusionOneFirstParam = "";
    public static String fusionOneSecondParam = "";
    public static String fusionTwoFirstParam = "";
    public static String fusionTwoSecondParam = "";
    public static String fusionFourParam = "";
    public static String fusionFiveParam = "";
    public static String fusionSixParam = "";
    public static String fusionPayParam = "";
    // MQTT broker address, tcp://host:port
    public static String mqttBroker = "";

    public static boolean autoLogin;
    public static boolean fastLoginEnabled;
    public static boolean floatBallHidden;
    public static boolean mqttEnabled;
    public static boolean notifyInitOnClose;
    public static boolean subscribed;
    public static boolean registerDisabled;

    /**
     * A shared mutable list that callers change in place.
     */
    public static List<String> accountList = new ArrayList<>();
}
