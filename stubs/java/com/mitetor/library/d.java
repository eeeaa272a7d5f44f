/*
 * Replacement for com.mitetor.library.d of the obfuscated anti-cheat library (not served): the
 * listener that the emulator check (c.a(Context, d)) tells each sign it finds.
 */
package com.mitetor.library;

public interface d {

    void a(String message);
}
