/*
 * Stand-in for the Unity engine's player (the engine itself can't be had): a plain view that keeps
 * whether the game runs, and logs each message that the game's scripts would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private boolean running;

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Logs "object.method(argument)" under the tag "Unity". */
    public static void UnitySendMessage(String object, String method, String argument) {
        // Only logs; Unity calls the GameObject's method instead.
        Log.i("Unity", object + "." + method + "(" + argument + ")");
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }
}
