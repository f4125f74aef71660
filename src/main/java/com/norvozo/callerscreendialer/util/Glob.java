/*
 * Holds mutable static settings: this app's catalog id and the base address CallAPI puts before
 * each request path, which tests reassign directly.
 */
package com.norvozo.callerscreendialer.util;

public class Glob {

    /**
     * This app's id on the app catalog server.
     */
    public static String appID = "com.norvozo.callerscreendialer";

    /**
     * The app catalog server's address, ending in "/". The system property catalog.url points a
     * run at another server, such as the stand-in in stubs/.
     */
    public static String catalogURL = System.getProperty("catalog.url", "http://appcatalog.example/catalog/");
}
