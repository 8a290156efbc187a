package com.cyrobex.track.response;

import com.cyrobex.track.model.Feed;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of feed entries. hm tells whether another page follows.
 */
public class FeedResponse extends GenericResponse {

    private List<Feed> data = new ArrayList<>();
    private boolean hm;

    public List<Feed> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
