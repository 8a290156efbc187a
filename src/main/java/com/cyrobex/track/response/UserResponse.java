package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of users; each entry is a model UserResponse. hm tells whether another page follows.
 */
public class UserResponse extends GenericResponse {

    private List<com.cyrobex.track.model.UserResponse> data = new ArrayList<>();
    private boolean hm;

    public List<com.cyrobex.track.model.UserResponse> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
