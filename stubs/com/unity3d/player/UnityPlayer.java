// Stand-in for Unity's player: UnitySendMessage hands a message to a script of the game; here it logs one line under tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + " " + method + " " + message);
	}
}
