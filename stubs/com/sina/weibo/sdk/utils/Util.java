/* Stand-in for the Weibo SDK: its helpers. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Util {
    private Util() {
    }

    /** @return a new unique id */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
