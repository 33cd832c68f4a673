package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which would host the native game's GL view.
 * Here it is a plain Activity, so Main runs its own lifecycle code on top of Android's.
 */
public class Cocos2dxActivity extends Activity {
}
