package com.lannevel.box.common;

/**
 * Addresses of the app's web pages, read through misc.AppConfig.
 */
public class ServerConfig {
    public static String primaryUrl = "";
    public static String secondaryUrl = "";
    public static String tertiaryUrl = "";
}
