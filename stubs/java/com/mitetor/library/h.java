/*
 * Replacement for com.mitetor.library.h of the obfuscated anti-cheat library (not served): the
 * listener that the virtual-app check (c.a(String, h)) calls when the app runs inside a
 * multi-open container.
 */
package com.mitetor.library;

public interface h {

    void a();
}
