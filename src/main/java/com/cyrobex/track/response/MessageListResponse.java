package com.cyrobex.track.response;

import com.cyrobex.track.model.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of messages. hm tells whether another page follows.
 */
public class MessageListResponse extends GenericResponse {

    private List<Messages> data = new ArrayList<>();
    private boolean hm;

    public List<Messages> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
