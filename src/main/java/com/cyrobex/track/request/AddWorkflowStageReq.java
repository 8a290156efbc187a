package com.cyrobex.track.request;

import com.cyrobex.track.model.WorkFlowAuthentication;

import java.util.List;

/**
 * Body of a workflow stage create or update. The tag conditions go in authentication on create and in
 * authenticate on update.
 */
public class AddWorkflowStageReq {

    private String title;
    /**
     * Colour of the stage, as #rrggbb.
     */
    private String label;
    private String next;
    private String previous;
    private List<WorkFlowAuthentication> authenticate;
    private List<WorkFlowAuthentication> authentication;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public void setAuthenticate(List<WorkFlowAuthentication> authenticate) {
        this.authenticate = authenticate;
    }

    public void setAuthentication(List<WorkFlowAuthentication> authentication) {
        this.authentication = authentication;
    }
}
