package com.lannevel.box.common;

/**
 * Addresses of the app's web pages: the privacy policy, the user agreement
 * and the secondary page, all on the app's server.
 */
public class ServerConfig {

    public static String privacyPolicyUrl = "http://api.example/h5/privacy_policy.html";
    public static String secondaryUrl = "http://api.example/h5/secondary.html";
    public static String userAgreementUrl = "http://api.example/h5/user_agreement.html";
}
