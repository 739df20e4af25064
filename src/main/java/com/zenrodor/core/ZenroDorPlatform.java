package com.zenrodor.core;

/**
 * A registration: the push platform's name and the id it gave this device.
 */
public class ZenroDorPlatform {
    private final String platformName;
    private final String regId;

    public ZenroDorPlatform(String platformName, String regId) {
        this.platformName = platformName;
        this.regId = regId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getRegId() {
        return regId;
    }

    @Override
    public String toString() {
        return "ZenroDorPlatform{platformName=" + platformName + ", regId=" + regId + "}";
    }
}
