/*
 * Holds the game's main context in a static field that setMainContext fills.
 */
package com.sylelor;

import android.content.Context;

/**
 * Keeps the game's main context.
 */
public class GSInstalledApp {
    private static Context sMainContext;

    public static void setMainContext(Context context) {
        sMainContext = context;
    }
}
