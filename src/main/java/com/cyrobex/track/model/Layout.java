package com.cyrobex.track.model;

import java.util.List;

/**
 * Neither list is initialized, so both getters may return null.
 */
public class Layout {
    private List<HeaderFooter> footer, header;
    private LayoutData details;

    public List<HeaderFooter> getHeader() {
        return header;
    }

    public List<HeaderFooter> getFooter() {
        return footer;
    }

    public LayoutData getDetails() {
        return details;
    }
}
