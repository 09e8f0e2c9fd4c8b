package com.godgame.ToolBox;

/**
 * Location service of the game. GameActivity only declares a field of this type.
 */
public class SylelorLBS {
}
