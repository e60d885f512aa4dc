// Stand-in for the Unity engine's UnityPlayer, which a Unity game brings: it keeps and logs each
// message instead of handing it to the game's objects.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	// each message that reached the game, in order: { gameObject, methodName, message }
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
		messages.add(new String[] { gameObject, methodName, message });
	}
}
