package com.lannevel.box.config;

/** Told when AppConfig takes new values: fromServer is true for values fresh from the server. */
public interface ConfigChangeListener {

    void call(boolean fromServer);
}
