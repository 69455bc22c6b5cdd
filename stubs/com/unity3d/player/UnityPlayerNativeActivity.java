package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's activity, which is not rebuilt here: a plain Activity for the
 * game's MainActivity to extend.
 */
public class UnityPlayerNativeActivity extends Activity {
}
