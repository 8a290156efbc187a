/*
 * Wraps the single string list d, which starts empty.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class LeaveDetail {
    private List<String> d = new ArrayList<>();

    public List<String> getD() {
        return d;
    }
}
