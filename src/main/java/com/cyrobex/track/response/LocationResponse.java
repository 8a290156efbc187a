/*
 * Carries Loc points with nested HistoryBottomBar lists, a HistoryBottomTab, count, total, hm and
 * an estimateRoute flag, read through getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.HistoryBottomBar;
import com.cyrobex.track.model.HistoryBottomTab;
import com.cyrobex.track.model.Loc;

import java.util.ArrayList;
import java.util.List;

public class LocationResponse extends GenericResponse {
    private List<Loc> data = new ArrayList<>();
    /**
     * A nested list: the outer list starts empty and holds inner lists of HistoryBottomBar items.
     */
    private List<List<HistoryBottomBar>> bottomBar = new ArrayList<>();
    private int count;
    private boolean hm;
    private long total;
    /**
     * Boxed Boolean, so null is possible alongside true and false.
     */
    private Boolean estimateRoute;
    private HistoryBottomTab bottomTab;

    public List<Loc> getData() {
        return data;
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

    public List<List<HistoryBottomBar>> getBottomBar() {
        return bottomBar;
    }

    public Boolean getEstimateRoute() {
        return estimateRoute;
    }

    public HistoryBottomTab getBottomTab() {
        return bottomTab;
    }
}
