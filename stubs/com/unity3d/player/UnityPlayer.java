// Stand-in for UnityPlayer of the Unity engine (shipped only inside engine exports). The engine is
// not rebuilt: messages meant for its game objects are only logged.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
