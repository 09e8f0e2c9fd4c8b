/*
 * Draws the game's random numbers from one java.util.Random shared by every caller.
 */
package com.godgame.ToolBox;

import java.util.Random;

public class GameRandom {
    private static final Random RAND = new Random();

    /**
     * From 0 up to, not including, bound. For example 10000 gives 0 to 9999.
     */
    public static int getIntRandomZeroTo(int bound) {
        // A bound of zero or less makes nextInt throw IllegalArgumentException.
        return RAND.nextInt(bound);
    }
}
