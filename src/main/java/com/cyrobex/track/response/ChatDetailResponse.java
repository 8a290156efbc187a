/*
 * Extends GenericResponse with a list of ChatDetails, one ChatList in rInfo, and count, total and
 * hm values, all read-only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ChatDetails;
import com.cyrobex.track.model.ChatList;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailResponse extends GenericResponse {

    private List<ChatDetails> chatDetails = new ArrayList<>();

    /**
     * Unlike the list, rInfo has no initialiser, so getrInfo returns null unless it is set by
     * other means.
     */
    private ChatList rInfo;

    private int count;

    private long total;

    private boolean hm;

    public List<ChatDetails> getChatDetails() {
        return chatDetails;
    }

    public ChatList getrInfo() {
        return rInfo;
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
}
