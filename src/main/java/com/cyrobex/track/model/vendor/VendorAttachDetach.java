/*
 * Pairs two ids with a start and end time. All four fields are set only in the constructor, and
 * the class declares no getters or setters.
 */
package com.cyrobex.track.model.vendor;

public class VendorAttachDetach {
    private String domesticHelpId;
    private String empCustomerId;
    /**
     * Both times are boxed Longs, so either can be passed as null.
     */
    private Long startTime;
    private Long endTime;

    public VendorAttachDetach(String domesticHelpId, String empCustomerId, Long startTime, Long endTime) {
        this.domesticHelpId = domesticHelpId;
        this.empCustomerId = empCustomerId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

}
