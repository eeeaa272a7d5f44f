package com.lannevel.box.config;

/** Told when AppConfig takes new values: isStartAnim is true for values fresh from the server. */
public interface ConfigChangeListener {

    void call(boolean isStartAnim);
}
