package com.godgame.ToolBox;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text. The default map ends in '+' and '/'; the alternate map, set with
 * setMapType(true), is the URL-safe one ending in '-' and '_'. The map is shared by all callers.
 */
public class Base64Coder {
    private static int sFlags = Base64.NO_WRAP;

    public static void setMapType(boolean alternate) {
        sFlags = alternate ? Base64.NO_WRAP | Base64.URL_SAFE : Base64.NO_WRAP;
    }

    public static String encodeString(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), sFlags);
    }

    public static String decodeString(String coded) {
        return new String(Base64.decode(coded, sFlags), StandardCharsets.UTF_8);
    }
}
