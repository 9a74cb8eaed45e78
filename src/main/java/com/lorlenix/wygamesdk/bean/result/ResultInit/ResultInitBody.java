/*
 * Maps the init answer on top of the shared public result: url goes with a redirect status, data
 * with an ok status. Fields are private with getters only and no constructor, so a reflective JSON
 * mapper fills them and every field name must equal its JSON key. Data holds the full SDK
 * configuration as strings and primitive booleans. A key absent from the JSON leaves a string null
 * and a boolean false.
 */
package com.lorlenix.wygamesdk.bean.result.ResultInit;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

/**
 * Init answer: status "ok" with the settings in data, or "redirect" with the url to init at.
 */
public class ResultInitBody extends ResultPublicBody {
    /**
     * Check the status before reading url or data, since whichever the answer lacks stays null.
     */
    private String url;
    private Data data;

    public String getUrl() {
        return url;
    }

    public Data getData() {
        return data;
    }

    /** The SDK settings (channel = FusionUtil.channelNum, fusionAppId = FusionUtil.appId, the rest as in AppConfig). */
    public static class Data {
        private String channel;
        private String fusionAppId;
        private String wxAppId;
        private String fastLoginKey;
        private String mqttBroker;
        private String customerQq;
        private String agreementUrl;
        private String privacyUrl;
        private String h5GameUrl;
        private String defaultGameUrl;
        private String fallbackGameUrl;
        private String campaignId;
        /**
         * Held as a string even though it names a limit; numeric use needs parsing, which fails on
         * empty or non-numeric text.
         */
        private String boostLengthLimit;
        private String logoImageUrl;
        /**
         * A string, unlike the flags below, so reading it as a yes/no means comparing text.
         */
        private String showGameIcon;
        private String environment;
        private String testReportUrl;
        /**
         * These fusion parameter strings are opaque here; this class only carries them.
         */
        private String fusionOneFirstParam;
        private String fusionOneSecondParam;
        private String fusionTwoFirstParam;
        private String fusionTwoSecondParam;
        private String fusionFourParam;
        private String fusionFiveParam;
        private String fusionSixParam;
        private String fusionPayParam;
        /**
         * Primitive booleans default to false, so every flag from here down is off when its key is
         * missing.
         */
        private boolean fastLoginEnabled;
        /**
         * Named for hiding, so the default false leaves the ball not hidden.
         */
        private boolean floatBallHidden;
        private boolean mqttEnabled;
        /**
         * Likewise, a missing key leaves registration not disabled.
         */
        private boolean registerDisabled;
        private boolean notifyInitOnClose;
        private boolean autoLogin;

        public String getChannel() {
            return channel;
        }

        public String getFusionAppId() {
            return fusionAppId;
        }

        public String getWxAppId() {
            return wxAppId;
        }

        public String getFastLoginKey() {
            return fastLoginKey;
        }

        public String getMqttBroker() {
            return mqttBroker;
        }

        public String getCustomerQq() {
            return customerQq;
        }

        public String getAgreementUrl() {
            return agreementUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public String getH5GameUrl() {
            return h5GameUrl;
        }

        public String getDefaultGameUrl() {
            return defaultGameUrl;
        }

        public String getFallbackGameUrl() {
            return fallbackGameUrl;
        }

        public String getCampaignId() {
            return campaignId;
        }

        public String getBoostLengthLimit() {
            return boostLengthLimit;
        }

        public String getLogoImageUrl() {
            return logoImageUrl;
        }

        public String getShowGameIcon() {
            return showGameIcon;
        }

        public String getEnvironment() {
            return environment;
        }

        public String getTestReportUrl() {
            return testReportUrl;
        }

        public String getFusionOneFirstParam() {
            return fusionOneFirstParam;
        }

        public String getFusionOneSecondParam() {
            return fusionOneSecondParam;
        }

        public String getFusionTwoFirstParam() {
            return fusionTwoFirstParam;
        }

        public String getFusionTwoSecondParam() {
            return fusionTwoSecondParam;
        }

        public String getFusionFourParam() {
            return fusionFourParam;
        }

        public String getFusionFiveParam() {
            return fusionFiveParam;
        }

        public String getFusionSixParam() {
            return fusionSixParam;
        }

        public String getFusionPayParam() {
            return fusionPayParam;
        }

        public boolean isFastLoginEnabled() {
            return fastLoginEnabled;
        }

        public boolean isFloatBallHidden() {
            return floatBallHidden;
        }

        public boolean isMqttEnabled() {
            return mqttEnabled;
        }

        public boolean isRegisterDisabled() {
            return registerDisabled;
        }

        public boolean isNotifyInitOnClose() {
            return notifyInitOnClose;
        }

        public boolean isAutoLogin() {
            return autoLogin;
        }
    }
}
