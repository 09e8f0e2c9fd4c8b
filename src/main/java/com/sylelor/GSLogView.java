/*
 * A plain TextView subclass for the game's log text.
 */
package com.sylelor;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view for the game's log.
 */
public class GSLogView extends TextView {
    public GSLogView(Context context) {
        super(context);
    }
}
