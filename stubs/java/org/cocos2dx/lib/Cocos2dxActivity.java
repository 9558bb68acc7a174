/*
 * Stand-in for cocos2d-x's Cocos2dxActivity, the Java side of the game engine, which can't be had
 * here: a plain Activity with no renderer.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
