/* Stand-in for the vendor SDK's push notification (the SDK is not served). */
package ru.mail.mrgservice;

import java.util.Date;

public class MRGSPushNotification {
    private int id;
    private String message;
    private String sound;
    private String largeIcon;
    private String icon;
    private int badgeNumber;
    private Date date;
    private long unixTimeStamp;
    private int groupId;
    private String groupTitle;
    private String groupMessage;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getSound() { return sound; }
    public void setSound(String sound) { this.sound = sound; }
    public String getLargeIcon() { return largeIcon; }
    public void setLargeIcon(String largeIcon) { this.largeIcon = largeIcon; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public int getBadgeNumber() { return badgeNumber; }
    public void setBadgeNumber(int badgeNumber) { this.badgeNumber = badgeNumber; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public void setUnixTimeStamp(long unixTimeStamp) { this.unixTimeStamp = unixTimeStamp; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public String getGroupTitle() { return groupTitle; }
    public void setGroupTitle(String groupTitle) { this.groupTitle = groupTitle; }
    public String getGroupMessage() { return groupMessage; }
    public void setGroupMessage(String groupMessage) { this.groupMessage = groupMessage; }
}
