/*
 * Holds a page number, a page count and a start value, which only the constructor assigns.
 */
package com.cyrobex.track.model;

public class Pagination {

    private int number;
    private int numberOfPages;
    private int start;

    public Pagination(int number, int numberOfPages, int start) {
        this.number = number;
        this.numberOfPages = numberOfPages;
        this.start = start;
    }
}
