package com.lannevel.box.message;

/** Code 0 shows Home's withdraw hand guide, any other code hides it. */
public class HomeNavigationMessageEvent {

    public int code;

    public HomeNavigationMessageEvent(int code) {
        this.code = code;
    }
}
