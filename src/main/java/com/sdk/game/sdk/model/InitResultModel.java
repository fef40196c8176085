/*
 * Maps the body of the init answer: Apple sign-in settings, several web page URLs and two integer
 * switches. Every string getter goes through text, so a missing field reads as an empty string. A
 * switch reads as on only when its value is exactly 1.
 */
package com.sdk.game.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of the init answer.
 */
public class InitResultModel {
    private String apple_client_id;
    private String apple_redirect_uri;
    private String m_url;
    /**
     * The JSON key is a Java keyword, so the field takes a trailing underscore and the annotation
     * maps it back to the key.
     */
    @SerializedName("float")
    private int float_;
    private String rec_url;
    private String customer_url;
    private int login_facebook;
    private String protocol_url;
    private String term_url;
    private String account_removal_url;

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getAppleClientId() {
        return text(apple_client_id);
    }

    public String getAppleRedirectUri() {
        return text(apple_redirect_uri);
    }

    public String getM_url() {
        return text(m_url);
    }

    /**
     * An absent key leaves the field at 0, which reads as false. Any value other than exactly 1,
     * such as 2, is also false.
     */
    public boolean hasFloat() {
        return float_ == 1;
    }

    public String getRecUrl() {
        return text(rec_url);
    }

    public String getCustomerUrl() {
        return text(customer_url);
    }

    public boolean hasLoginFacebook() {
        return login_facebook == 1;
    }

    public String getProtocolUrl() {
        return text(protocol_url);
    }

    public String getTermUrl() {
        return text(term_url);
    }

    public String getAccountRemovalUrl() {
        return text(account_removal_url);
    }
}
