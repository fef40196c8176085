/*
 * Mirrors the game's configure.json: app id, language, server URL, AppsFlyer key, the auto-login
 * switch, and Naver and Apple sign-in settings. Field names match the JSON keys. The camel-case
 * getters turn missing strings into empty ones.
 */
package com.sdk.game.sdk.model;

/**
 * configure.json of the game's assets.
 */
public class ConfigModel {
    private int app_id;
    private String language;
    private String server_url;
    private String appsflyer_key;
    /**
     * A Boolean rather than a boolean, so a missing key (null) can be told apart from an explicit
     * false.
     */
    private Boolean auto_login;
    private NaverDTO naver;
    private AppleDTO apple;

    public int getAppId() {
        return app_id;
    }

    public String getLanguage() {
        return language == null ? "" : language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getServerUrl() {
        return server_url == null ? "" : server_url;
    }

    public String getAppsflyerKey() {
        return appsflyer_key == null ? "" : appsflyer_key;
    }

    /**
     * On unless configure.json sets auto_login to false.
     */
    public boolean isAutoLogin() {
        // Example: with no auto_login key the field is null, so this returns true.
        return auto_login == null || auto_login;
    }

    /**
     * Null when no naver section was parsed, so callers must check before calling its getters.
     */
    public NaverDTO getNaver() {
        return naver;
    }

    public void setApple(AppleDTO apple) {
        this.apple = apple;
    }

    public static class NaverDTO {
        private String lounge_id;
        private String client_id;
        private String client_key;

        public String getLoungeId() {
            return lounge_id == null ? "" : lounge_id;
        }

        public String getClientId() {
            return client_id == null ? "" : client_id;
        }

        public String getClientKey() {
            return client_key == null ? "" : client_key;
        }
    }

    public static class AppleDTO {
        private String client_id;
        private String redirect_uri;

        /**
         * Holds the Apple client id and redirect URI, the same pair that InitResultModel reads
         * from the init answer.
         */
        public AppleDTO(String clientId, String redirectUri) {
            this.client_id = clientId;
            this.redirect_uri = redirectUri;
        }
    }
}
