/*
 * Wraps one raw chat message map together with a send status that a PubNub publish callback
 * updates. On success the callback sets the sent status, and on error it sets the failed status.
 * The status and the callback are transient, so Java serialization, and Gson by default, leave
 * them out and write only the message map.
 */
package com.bellelin.models;

import com.bellelin.utils.Constants;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;

import java.util.HashMap;

public class ChatItem {
    /**
     * Stays 0 until the callback or setStatus changes it.
     */
    transient int status;
    transient Callback mPublishMgCallBack;
    /**
     * Raw HashMap, so its keys and values are untyped.
     */
    private HashMap chatMessage;

    public ChatItem(HashMap aChatMessage) {
        chatMessage = aChatMessage;

        // The status only changes if this callback is the one passed to the publish call for this
        // message.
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Callback getmPublishMgCallBack() {
        return mPublishMgCallBack;
    }

    public void setmPublishMgCallBack(Callback mPublishMgCallBack) {
        this.mPublishMgCallBack = mPublishMgCallBack;
    }

    public HashMap getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(HashMap chatMessage) {
        this.chatMessage = chatMessage;
    }
}
