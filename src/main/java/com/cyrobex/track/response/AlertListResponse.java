package com.cyrobex.track.response;

import com.cyrobex.track.model.Alert;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of alerts. hm tells whether another page follows.
 */
public class AlertListResponse extends GenericResponse {

    private List<Alert> data = new ArrayList<>();
    private boolean hm;

    public List<Alert> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
