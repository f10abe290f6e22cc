/*
 * Forwards single-notification click and receive callbacks to a Unity game object by name. The id,
 * title, message and local flag are packed into one JSON string, which becomes the argument of
 * UnitySendMessage.
 */
package com.my.moba.mrgs.localpushes;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import ru.mail.mrgservice.MRGSPushNotificationHandler;

public class PushNotificationDelegate implements MRGSPushNotificationHandler.MRGSPushNotificationDelegate {
    private final String mListeningGOName;

    public PushNotificationDelegate(String listeningGOName) {
        mListeningGOName = listeningGOName;
    }

    @Override
    public void clickOnNotification(int idNotify, String title, String msg, boolean isLocal) {
        sendToCSharpCode("ClickOnNotification", idNotify, title, msg, isLocal);
    }

    @Override
    public void receivedNotification(int idNotify, String title, String msg, boolean isLocal) {
        sendToCSharpCode("ReceivedNotification", idNotify, title, msg, isLocal);
    }

    private void sendToCSharpCode(String methodName, int idNotify, String title, String msg, boolean isLocal) {
        final JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent as a string and the local flag as 1 or 0, which matches the string
            // "id" format used by SerializationHelperMethods; the group delegate sends its flag as
            // a boolean instead.
            jsonObject.put("id_notify", Integer.toString(idNotify));
            jsonObject.put("title", title);
            jsonObject.put("msg", msg);
            jsonObject.put("is_local", isLocal ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(mListeningGOName, methodName, jsonObject.toString());
    }
}
