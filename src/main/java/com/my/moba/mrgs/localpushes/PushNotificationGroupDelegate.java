/*
 * Forwards a click on a notification group to the Unity game object named at construction, as a
 * JSON string holding the group id, the ids of its member notifications and the local flag.
 */
package com.my.moba.mrgs.localpushes;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.mail.mrgservice.MRGSPushNotificationHandler;

public class PushNotificationGroupDelegate implements MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate {
    private final String mListeningGOName;

    public PushNotificationGroupDelegate(String listeningGOName) {
        mListeningGOName = listeningGOName;
    }

    @Override
    public void clickOnNotificationGroup(int groupId, List<Integer> notificationIds, boolean isLocal) {
        final JSONObject jsonObject = new JSONObject();
        final JSONArray notificationIdsJson = new JSONArray();
        // The ids are copied one by one into a JSONArray, so for a two-push group the message
        // carries, for example, [3,7].
        for (int i = 0, length = notificationIds.size(); i < length; i++) {
            Integer nextId = notificationIds.get(i);
            notificationIdsJson.put(nextId);
        }
        try {
            jsonObject.put("group_id", groupId);
            jsonObject.put("ids", notificationIdsJson);
            // Unlike the single-push delegate, is_local is written here as true or false, not as 1
            // or 0.
            jsonObject.put("is_local", isLocal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(mListeningGOName, "ClickOnNotificationGroup", jsonObject.toString());
    }
}
