/*
 * Describes a visitor type: a KeyValue status, title and icon, a feature map of named Boolean
 * switches, actions, two reason lists and companies. Every collection starts empty, and each
 * getter returns the live object.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.visitor.VisitorAction;
import com.cyrobex.track.model.visitor.VisitorCompany;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitorTypeGetResponse extends GenericResponse {

    private KeyValue status;
    private String title;
    private String icon;
    /**
     * Values are boxed Boolean, so getFeature().get on an absent key gives null, and unboxing that
     * straight to boolean throws a NullPointerException.
     */
    private Map<String, Boolean> feature = new HashMap<>();
    private List<VisitorAction> action = new ArrayList<>();
    private List<String> reasons = new ArrayList<>();
    private List<String> reasonsO = new ArrayList<>();
    private List<VisitorCompany> companies = new ArrayList<>();

    public KeyValue getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public Map<String, Boolean> getFeature() {
        return feature;
    }

    public List<VisitorAction> getAction() {
        return action;
    }

    public List<String> getReasons() {
        return reasons;
    }

    public List<String> getReasonsO() {
        return reasonsO;
    }

    public List<VisitorCompany> getCompanies() {
        return companies;
    }

}
