/*
 * Forwards support dialog events to a Unity game object. An error sends the exception message to
 * OnMyComSupportError, and closing sends an empty string to OnMyComSupportClosed.
 */
package com.my.moba.mrgs.mycomsupport;

import com.unity3d.player.UnityPlayer;

import ru.mail.mrgservice.MRGSMyComSupportDialog;

public class MyComListenerImpl implements MRGSMyComSupportDialog.MyComListener {
    private final boolean mHandledError;
	private final String mListenerGO;

	public MyComListenerImpl(String listenerGO, boolean handledError) {
        mListenerGO = listenerGO;
        mHandledError = handledError;
    }

    @Override
    public boolean onMyComSupportError(Exception exception) {
        UnityPlayer.UnitySendMessage(
        	mListenerGO, 
        	"OnMyComSupportError", 
        	exception.getMessage());
        // The same flag given to the constructor is returned for every error, whatever the
        // exception.
        return mHandledError;
    }
  
    @Override
    public void onMyComSupportClose() {
        UnityPlayer.UnitySendMessage(
        	mListenerGO, 
        	"OnMyComSupportClosed", 
        	"");
    }
}
