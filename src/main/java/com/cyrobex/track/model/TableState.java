package com.cyrobex.track.model;

import java.util.Map;

/**
 * Paging and filters of a table list request.
 */
public class TableState {

    private Pagination pagination;
    private Map<String, TableFilter> tableFilter;

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public void setTableFilter(Map<String, TableFilter> tableFilter) {
        this.tableFilter = tableFilter;
    }

    /** The rows asked for: start is the offset of the first row, number the page size. */
    public static class Pagination {
        private int start;
        private int number;

        public Pagination(int start, int number) {
            this.start = start;
            this.number = number;
        }
    }
}
