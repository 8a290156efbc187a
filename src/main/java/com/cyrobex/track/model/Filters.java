/*
 * Mutable set of filter criteria: a priority KeyValue, search text, start and end as boxed Longs,
 * and two TicketStatus values. Each has a getter and a setter, and all of them start as null.
 */
package com.cyrobex.track.model;

public class Filters {
    private KeyValue priority;
    private String search;
    /**
     * Boxed Longs, so the getters return null rather than 0 when a bound was never set.
     */
    private Long start;
    private Long end;

    public TicketStatus getReopenStatus() {
        return reopenStatus;
    }

    public void setReopenStatus(TicketStatus reopenStatus) {
        this.reopenStatus = reopenStatus;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * Declared between methods; field placement has no effect in Java, so this behaves like the
     * fields at the top.
     */
    private TicketStatus reopenStatus;

    public KeyValue getPriority() {
        return priority;
    }

    public void setPriority(KeyValue priority) {
        this.priority = priority;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public TicketStatus getStatus() {
        return status;
    }

    public void setStatus(TicketStatus status) {
        this.status = status;
    }

    /**
     * Separate from reopenStatus; setting one leaves the other unchanged.
     */
    private TicketStatus status;
}
