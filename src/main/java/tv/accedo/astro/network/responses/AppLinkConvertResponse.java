/*
 * Maps the link-conversion reply: a result object holding short and long URL strings, and a
 * message object holding a number, a type and a text. The Java field names differ from the JSON
 * keys, so the SerializedName annotations carry the real key names.
 */
package tv.accedo.astro.network.responses;

import com.google.gson.annotations.SerializedName;

public class AppLinkConvertResponse {

    @SerializedName("result")
    private AppLinkConvertResult appLinkConvertResult;

    @SerializedName("message")
    private AppLinkConvertMessage appLinkConvertMessage;

    public AppLinkConvertResult getAppLinkConvertResult() {
        return appLinkConvertResult;
    }

    public AppLinkConvertMessage getAppLinkConvertMessage() {
        return appLinkConvertMessage;
    }

    public class AppLinkConvertResult {
        /**
         * "short" and "long" are Java keywords, so these keys are mapped onto shortUrl and
         * longUrl.
         */
        @SerializedName("short")
        private String shortUrl;

        @SerializedName("long")
        private String longUrl;

        public String getLongUrl() {
            return longUrl;
        }

        public String getShortUrl() {
            return shortUrl;
        }
    }

    public class AppLinkConvertMessage {
        /**
         * no is a primitive int, so it reads 0 when the key is absent; type and msg stay null in
         * that case.
         */
        @SerializedName("no")
        private int no;

        @SerializedName("type")
        private String type;

        @SerializedName("msg")
        private String msg;

        public int getNo() {
            return no;
        }

        public String getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }
    }
}
