/*
 * Holds one push notification's data: notification id, push type, message id, parent object id and
 * chat content. All five are set by the only constructor and can be replaced through setters
 * without any validation.
 */
package com.pelvinix.onemind.objects;

public class PushMessageObject {

    private String chatPushContent;
    private String messageId, parentObjectId;
    /**
     * Because the single constructor assigns both ints, these zero initializers are always
     * overwritten.
     */
    private int notificationId = 0, pushType = 0;

    public PushMessageObject(int notificationId, int pushType, String messageId, String parentObjectId, String chatPushContent) {
        this.notificationId = notificationId;
        this.pushType = pushType;
        this.messageId = messageId;
        this.parentObjectId = parentObjectId;
        this.chatPushContent = chatPushContent;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getParentObjectId() {
        return parentObjectId;
    }

    public void setParentObjectId(String parentObjectId) {
        this.parentObjectId = parentObjectId;
    }

    public String getChatPushContent() {
        return chatPushContent;
    }

    public void setChatPushContent(String chatPushContent) {
        this.chatPushContent = chatPushContent;
    }

}
