/*
 * Holds one chat room code, set by the one-argument constructor and returned by its getter.
 */
package com.dormetix.arkarcy.echat;

public class ChatRooms {

    private String chatroomcode;

    public ChatRooms(String messageUser) {
        this.chatroomcode = messageUser;
    }



    public ChatRooms() {

    }

    public String getChatRoomcode() {
        return chatroomcode;
    }

}
