package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's own activity, entered by InitActivity once the game's data is in place.
 */
public class AppActivity extends Cocos2dxActivity {
}
