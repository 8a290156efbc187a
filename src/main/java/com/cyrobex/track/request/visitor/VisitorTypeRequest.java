package com.cyrobex.track.request.visitor;

import com.cyrobex.track.model.visitor.CreateCompany;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Body of a visitor type create or update. The lists and the feature map start empty and are
 * filled in place; a status change sets them to null so only the status is sent.
 */
public class VisitorTypeRequest {

    private String title;
    private String icon;
    private String status;
    /**
     * Reasons offered on entry (reasons) and on exit (reasonsO).
     */
    private List<String> reasons = new ArrayList<>();
    private List<String> reasonsO = new ArrayList<>();
    private Map<String, Boolean> feature = new HashMap<>();
    private List<CreateCompany> companies = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getReasons() {
        return reasons;
    }

    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
    }

    public List<String> getReasonsO() {
        return reasonsO;
    }

    public void setReasonsO(List<String> reasonsO) {
        this.reasonsO = reasonsO;
    }

    public Map<String, Boolean> getFeature() {
        return feature;
    }

    public void setFeature(Map<String, Boolean> feature) {
        this.feature = feature;
    }

    public List<CreateCompany> getCompanies() {
        return companies;
    }

    public void setCompanies(List<CreateCompany> companies) {
        this.companies = companies;
    }
}
