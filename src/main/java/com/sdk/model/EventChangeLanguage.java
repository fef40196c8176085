package com.sdk.model;

/**
 * Posted on EventBus when the player picks another language.
 */
public class EventChangeLanguage {
    private final String language;

    public EventChangeLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
