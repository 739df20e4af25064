/*
 * Holds four texts, each set through its own setter; of these only the payload can be read back,
 * and toString prints all four, with unset ones shown as "null".
 */
package com.zenrodor.core;

/**
 * A push message as a platform delivers it.
 */
public class ZenroDorMessage {
    private String platform;
    private String title;
    private String description;
    private String payload;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "ZenroDorMessage{platform=" + platform + ", title=" + title + ", description="
                + description + ", payload=" + payload + "}";
    }
}
