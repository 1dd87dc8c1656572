/*
 * Holds one message's fields as strings with getters only; each getter returns null for a field
 * that was never filled.
 */
package com.driver.www.message.entity;

/**
 * One message: title, content and the time it was sent.
 */
public class MessageBean {
    private String messageTitle;
    private String messageContent;
    private String sendingTime;

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getSendingTime() {
        return sendingTime;
    }
}
