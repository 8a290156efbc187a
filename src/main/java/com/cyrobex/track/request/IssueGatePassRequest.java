package com.cyrobex.track.request;

/**
 * Body of a gate pass issue: the pass is valid from started to expired (epoch milliseconds).
 */
public class IssueGatePassRequest {

    private long started;
    private long expired;
    private String domesticHelpId;

    public IssueGatePassRequest(long started, long expired, String domesticHelpId) {
        this.started = started;
        this.expired = expired;
        this.domesticHelpId = domesticHelpId;
    }
}
