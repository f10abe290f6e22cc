/*
 * Reports the ticket check result to the Unity game object named at construction, calling its
 * OnTicketResponse with "1" when there are notifications and "0" otherwise.
 */
package com.my.moba.mrgs.mycomsupport;

import com.unity3d.player.UnityPlayer;

import ru.mail.mrgservice.MRGSMyComSupport;

public class MRGSMyComSupportTicketListener implements MRGSMyComSupport.TicketListener {
	private final String mListenerGO;

	public MRGSMyComSupportTicketListener(String listenerGO) {
		mListenerGO = listenerGO;
	}
  
    @Override
    public void onTicketResponse(boolean hasNotifications) {
        UnityPlayer.UnitySendMessage(
        	mListenerGO, 
        	"OnTicketResponse", 
        	hasNotifications ? "1" : "0");
    }
}
