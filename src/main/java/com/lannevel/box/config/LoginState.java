package com.lannevel.box.config;

/** How the user is logging in; set before a login request goes out and sent with it. */
public class LoginState {

    public static String loginMethod = "";
}
