/*
 * Extends GenericResponse with a list of ChatList entries under chatHistory, plus count, total and
 * hm values; every member is a getter and the list starts empty.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ChatList;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryResponse extends GenericResponse {

    private List<ChatList> chatHistory = new ArrayList<>();

    private int count;

    private long total;

    private boolean hm;

    public int getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }

    public boolean isHm() {
        return hm;
    }

    public List<ChatList> getChatHistory() {
        return chatHistory;
    }
}
