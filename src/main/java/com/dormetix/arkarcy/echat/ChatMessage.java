/*
 * Holds one chat message as a plain bean that Firebase fills through the no-argument constructor
 * and getters; the two-argument constructor is for sending and stamps the creation time, while
 * messageRead stays at 0.
 */
package com.dormetix.arkarcy.echat;

import java.util.Date;

/**
 * One message of a chat room, stored under Chat Room/<code>/<push key>. messageUser holds the
 * sender's uid and messageRead becomes 1 once the other member has opened the room.
 */
public class ChatMessage {

    private String messageText;
    private String messageUser;
    /**
     * Milliseconds since the epoch, from Date.getTime().
     */
    private long messageTime;
    private int messageRead;

    public ChatMessage(String messageText, String messageUser) {
        this.messageText = messageText;
        this.messageUser = messageUser;

        // Initialize to current time
        messageTime = new Date().getTime();
    }

    /**
     * Used when the database builds a message from stored data; every field keeps its default
     * until then.
     */
    public ChatMessage() {

    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public int getMessageRead() {
        return messageRead;
    }
}
