/*
 * Describes one displayed entity: a ChannelType, a top value with its label and a bottom value
 * with its label, each with a getter and a setter.
 */
package com.cyrobex.track.response;

public class DifferentEntity {

    private ChannelType channelType;

    /**
     * value and valueBottom are typed Object, so any type can be stored; readers must cast, and a
     * wrong cast fails with ClassCastException at run time.
     */
    private Object value;

    private String labelTop;

    private String labelBottom;

    private Object valueBottom;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getLabelTop() {
        return labelTop;
    }

    public void setLabelTop(String labelTop) {
        this.labelTop = labelTop;
    }

    public String getLabelBottom() {
        return labelBottom;
    }

    public void setLabelBottom(String labelBottom) {
        this.labelBottom = labelBottom;
    }

    public Object getValueBottom() {
        return valueBottom;
    }

    public void setValueBottom(Object valueBottom) {
        this.valueBottom = valueBottom;
    }
}
