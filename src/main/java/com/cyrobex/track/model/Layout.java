/*
 * Describes a screen layout as lists of header and footer rows built from HeaderFooter, plus the
 * LayoutData being shown. Each HeaderFooter holds left and right LayoutDetails, and LayoutData
 * holds its own list of LayoutDetails.
 */
package com.cyrobex.track.model;

import java.util.List;

public class Layout {
    /**
     * Neither list has an initializer, so getHeader and getFooter can return null; check for null
     * before iterating.
     */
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

    /** The item the layout shows: id, title, picture and status, its grid cells, and whether it may be edited or deleted. */
    public static class LayoutData {
        private String id;
        private String title;
        private String thumb;
        private String status;
        private String statusColor;
        /**
         * Boxed Booleans, so a missing value is null rather than false; using getEdit or getDelete
         * directly in an if throws NullPointerException when it is null.
         */
        private Boolean edit;
        private Boolean delete;
        /**
         * No initializer, so getData can return null.
         */
        private List<LayoutDetails> data;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusColor() {
            return statusColor;
        }

        public Boolean getEdit() {
            return edit;
        }

        public Boolean getDelete() {
            return delete;
        }

        public List<LayoutDetails> getData() {
            return data;
        }
    }
}
