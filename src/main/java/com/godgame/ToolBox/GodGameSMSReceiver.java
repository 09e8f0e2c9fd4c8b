package com.godgame.ToolBox;

/**
 * SMS receiver of the game. GameActivity only declares a field of this type.
 */
public class GodGameSMSReceiver {
}
