// Stand-in for Unity's player activity, the game's activity that MainActivity extends; the real one comes with the Unity engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
