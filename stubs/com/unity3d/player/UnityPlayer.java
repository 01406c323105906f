/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which the Unity engine supplies on a phone.
 * The engine is not rebuilt here: this is the view the activity shows, and UnitySendMessage only
 * logs what it is given, where the engine would hand the message to that game object's method.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
