package com.driver.www.message.entity;

/**
 * A personal or system message as the server lists it.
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
