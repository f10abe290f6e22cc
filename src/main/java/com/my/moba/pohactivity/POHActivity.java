/*
 * Wraps the Unity player activity: each lifecycle override calls the superclass first, logs a
 * warning under the POHMOBA tag, and onStop pauses the Unity player while onPause calls its
 * resume.
 */
package com.my.moba.pohactivity;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class POHActivity extends UnityPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.w("POHMOBA", "UnityPlayerActivity onCreate");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.w("POHMOBA", "UnityPlayerActivity onStop");
        mUnityPlayer.pause();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mUnityPlayer.resume();
        Log.w("POHMOBA", "UnityPlayerActivity onPause and resume");
    }
}
