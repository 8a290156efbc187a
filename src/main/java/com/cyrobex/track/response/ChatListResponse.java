/*
 * Extends GenericResponse with a list of ChatList entries plus count, total and hm values, all
 * exposed only through getters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ChatList;

import java.util.ArrayList;
import java.util.List;

public class ChatListResponse extends GenericResponse {

    private List<ChatList> chatList = new ArrayList<>();

    private int count;

    private long total;

    private boolean hm;

    /**
     * Returns the same list instance as getChatList, so changes made through either one are seen
     * by both.
     */
    public List<ChatList> getFriends() {
        return chatList;
    }

    public int getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }

    public boolean isHm() {
        return hm;
    }

    public List<ChatList> getChatList() {
        return chatList;
    }
}
