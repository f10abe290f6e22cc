/*
 * Converts between MRGSPushNotification objects and the JSON shape the Unity side uses, with the
 * same keys in both directions. Reading and writing shift the time by the default zone's raw
 * offset in opposite directions. As a result, a value written by serializeToJson reads back to the
 * same Date, to the second.
 */
package com.my.moba.mrgs.localpushes;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import ru.mail.mrgservice.MRGSPushNotification;

public class SerializationHelperMethods {
    public static MRGSPushNotification deserializeFromJson(String notificationJson2Load) {
        // A JSONException stops reading at the failing key, but the object is still returned.
        // Fields set before that key keep their values, and the rest stay as this new object left
        // them. A non-numeric id makes Integer.parseInt throw NumberFormatException, which this
        // catch does not handle.
        final MRGSPushNotification notification = new MRGSPushNotification();
        try {
            final JSONObject json = new JSONObject(notificationJson2Load);
            notification.setId(Integer.parseInt(json.getString("id")));
            notification.setMessage(json.getString("message"));
            notification.setSound(json.getString("sound"));
            notification.setLargeIcon(json.getString("large_icon"));
            notification.setIcon(json.getString("icon"));
            notification.setBadgeNumber(json.getInt("badge_number"));

            final int gmtOffset = TimeZone.getDefault().getRawOffset(); // gmt offset in milliseconds
            final long date_sec_epoch = json.getLong("time_sec_epoch");
            // Seconds become milliseconds minus the raw offset, which excludes daylight saving.
            // For example, 36000 s in a zone of +3600000 ms gives 36,000,000 - 3,600,000 =
            // 32,400,000 ms.
            final long date_ms_epoch = date_sec_epoch * 1000 - gmtOffset;
            final Date date = new Date(date_ms_epoch);
            notification.setDate(date);
            notification.setUnixTimeStamp(date.getTime());

            notification.setGroupId(json.getInt("group_id"));
            notification.setGroupTitle(json.getString("group_title"));
            notification.setGroupMessage(json.getString("group_message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notification;
    }

    public static JSONObject serializeToJson(MRGSPushNotification notification) {
        final JSONObject notificationJson = new JSONObject();
        try {
            notificationJson.put("id", Integer.toString(notification.getId()));
            notificationJson.put("message", notification.getMessage());
            notificationJson.put("sound", notification.getSound());
            notificationJson.put("large_icon", notification.getLargeIcon());
            notificationJson.put("icon", notification.getIcon());
            notificationJson.put("badge_number", notification.getBadgeNumber());

            final Date date = notification.getDate();
            // The time is written as whole seconds, adding back the raw offset that reading
            // subtracts, and truncating any milliseconds.
            final int gmtOffset = TimeZone.getDefault().getRawOffset(); // gmt offset in milliseconds
            // For the example above, this writes back (32,400,000 + 3,600,000) / 1000 = 36000.
            notificationJson.put("time_sec_epoch", (date.getTime() + gmtOffset) / 1000);

            //for grouped pushes:
            notificationJson.put("group_id", notification.getGroupId());
            notificationJson.put("group_title", notification.getGroupTitle());
            notificationJson.put("group_message", notification.getGroupMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notificationJson;
    }
}
