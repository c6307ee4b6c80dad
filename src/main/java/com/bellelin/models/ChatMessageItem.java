/*
 * Describes one chat message: its medium, sender, creation time, type, target user and data
 * payload. It also carries the same transient send status and PubNub publish callback pattern.
 * With field-name based serializers such as Gson, the keys are the field names, such as
 * creation_date. The getters use other names, so getSenderId reads sender and getMessageType reads
 * type.
 */
package com.bellelin.models;

import com.bellelin.utils.Constants;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;

public class ChatMessageItem {
    String medium;
    String sender;
    String creation_date;
    String type;
    String forUserId;
    ChatMessageData data;

    transient Callback mPublishMgCallBack;
    transient int status;

    /**
     * Built this way, or by a deserializer that uses this constructor, the item has a null
     * callback and status 0 until setPublishMgCallBack and setStatus are called.
     */
    public ChatMessageItem() {
    }

    public ChatMessageItem(String messageMedium, String senderId, String time) {
        medium = messageMedium;
        sender = senderId;
        creation_date = time;
        // Each override first calls the base method. It then marks the item sent on success or
        // failed on error.
        mPublishMgCallBack = new Callback() {
            @Override
            public void successCallback(String channel, Object message) {
                super.successCallback(channel, message);
                status = Constants.STATUS_SENT;
            }

            @Override
            public void errorCallback(String s, PubnubError pubnubError) {
                super.errorCallback(s, pubnubError);
                status = Constants.STATUS_FAILED;
            }
        };
    }

    public String getForUserId() {
        return forUserId;
    }

    public void setForUserId(String forUserId) {
        this.forUserId = forUserId;
    }

    /**
     * Reads the field named sender.
     */
    public String getSenderId() {
        return sender;
    }

    public void setSenderId(String senderId) {
        this.sender = senderId;
    }

    /**
     * Reads the field named type.
     */
    public String getMessageType() {
        return type;
    }

    public void setMessageType(String messageType) {
        this.type = messageType;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getCreationDate() {
        return creation_date;
    }

    public void setCreationDate(String creationDate) {
        this.creation_date = creationDate;
    }

    public ChatMessageData getMessageData() {
        return data;
    }

    public void setMessageData(ChatMessageData data) {
        this.data = data;
    }

    public Callback getPublishMgCallBack() {
        return mPublishMgCallBack;
    }

    public void setPublishMgCallBack(Callback mPublishMgCallBack) {
        this.mPublishMgCallBack = mPublishMgCallBack;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
