// Stand-in for the IMA SDK's ImaSdkFactory: makes SDK settings and ad display containers.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkFactory {
    private static ImaSdkFactory instance;

    public static synchronized ImaSdkFactory getInstance() {
        if (instance == null) {
            instance = new ImaSdkFactory();
        }
        return instance;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }
}
