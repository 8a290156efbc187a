package com.cyrobex.track.model;

/**
 * One chat contact with the last message exchanged; type is the receiver type sent with each message.
 */
public class ChatList {

    private String id;
    private String name;
    private String label;
    private String thumb;
    private String lastMessage;
    private String lastSeen;
    private int type;
    private int count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
