package com.lannevel.box.config;

/**
 * Settings the server hands the app (behaviors/config).
 */
public class AppConfig {
    public static String bgmFlag = "";
    public static String skinGroup = "";
    public static String styleGroup = "";
}
