/*
 * Creates one shared in-memory cookie jar on first use and hands it to the HTTP client, so cookies
 * last only as long as the process.
 */
package com.appbox.retrofithttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** Keeps the cookies the servers set (the login session among them) for the app's requests. */
public class CookieUtils {

    private static CookieJar cookieJar;

    public static synchronized void init() {
        if (cookieJar == null) {
            cookieJar = new CookieJar() {
                private final Map<String, Cookie> cookies = new HashMap<>();

                @Override
                public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
                    for (Cookie cookie : list) {
                        // The key joins domain, path and name, so a later cookie with the same
                        // three replaces the earlier one; for example, a renewed session cookie
                        // overwrites the old one.
                        cookies.put(cookie.domain() + cookie.path() + cookie.name(), cookie);
                    }
                }

                @Override
                public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> result = new ArrayList<>();
                    for (Cookie cookie : cookies.values()) {
                        // matches compares the cookie's domain, path and secure flag with the
                        // request URL.
                        if (cookie.matches(url)) {
                            result.add(cookie);
                        }
                    }
                    return result;
                }
            };
        }
    }

    static CookieJar getCookieJar() {
        init();
        return cookieJar;
    }
}
