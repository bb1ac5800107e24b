// Stand-in for Unity's player activity, which MainActivity extends.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's, which creates and runs the player.
 */
public class UnityPlayerActivity extends Activity
{
}
