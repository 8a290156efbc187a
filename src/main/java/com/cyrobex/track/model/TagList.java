/*
 * A tag entry with identity, value, type and entity strings, disable, mandatory, conditional and
 * selected flags, a data list, and a map from string keys to nested TagList lists. The constructor
 * sets only name and id. Setters exist only for selected and conditionOn.
 */
package com.cyrobex.track.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagList {

    /**
     * tagId and id are separate fields, and the constructor fills only id.
     */
    private String tagId;
    private String id;
    private String name;
    private String value;
    private String type;
    private String entity;
    private boolean disable;
    private boolean mandatory;
    private boolean conditional;
    private boolean selected;
    /**
     * data has no initializer, so getData returns null on a constructed instance.
     */
    private List<String> data;
    /**
     * conditions starts as an empty HashMap, so getConditions is non-null on a constructed
     * instance, and its nested lists let entries form a tree of TagList.
     */
    private Map<String, List<TagList>> conditions = new HashMap<>();
    private String conditionOn;


    public TagList(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getTagId() {
        return tagId;
    }

    public boolean isConditional() {
        return conditional;
    }

    public String getConditionOn() {
        return conditionOn;
    }

    public void setConditionOn(String conditionOn) {
        this.conditionOn = conditionOn;
    }

    public Map<String, List<TagList>> getConditions() {
        return conditions;
    }

    public String getEntity() {
        return entity;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public List<String> getData() {
        return data;
    }

    public boolean isDisable() {
        return disable;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
