package com.pelvinix.onemind.objects;

import com.parse.ParseUser;

import java.util.Date;

/**
 * One chat line as the chat list shows it.
 */
public class ChatMessageObject {

    public enum Status {
        SENT,
        DELIVERED
    }

    /**
     * The ordinals are the chat list's view types: 0 is the incoming layout, 1 the outgoing one.
     */
    public enum USER_TYPE {
        OTHER,
        CURRNET
    }

    private String messageId;
    private String messageText;
    private String messageTimeText;
    private ParseUser messageSender;
    private int color;
    private Status messageStatus;
    private USER_TYPE userType;
    private String sessionStaticMapImageUrl;
    private Date sessionDate;
    private double latitude, longitude;
    private String address;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageTimeText() {
        return messageTimeText;
    }

    public void setMessageTimeText(String messageTimeText) {
        this.messageTimeText = messageTimeText;
    }

    public ParseUser getMessageSender() {
        return messageSender;
    }

    public void setMessageSender(ParseUser messageSender) {
        this.messageSender = messageSender;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Status getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(Status messageStatus) {
        this.messageStatus = messageStatus;
    }

    public USER_TYPE getUserType() {
        return userType;
    }

    public void setUserType(USER_TYPE userType) {
        this.userType = userType;
    }

    public void setSessionStaticMapImageUrl(String sessionStaticMapImageUrl) {
        this.sessionStaticMapImageUrl = sessionStaticMapImageUrl;
    }

    public void setSessionDate(Date sessionDate) {
        this.sessionDate = sessionDate;
    }

    public void setLocationCoords(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
