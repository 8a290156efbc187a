/*
 * Pairs read-only descriptive fields with writable selection fields. The descriptive fields are
 * name, type, flags, valueType, operation list, additionalList and url. The selection fields are
 * operationS, valueS, dateRangeLong and multipleData. A caller can record a chosen operation
 * together with a single value, a date range or several key/value picks on the same object. The
 * descriptive fields have getters only, so nothing in this class's own methods ever changes them.
 */
package com.cyrobex.track.model.vendor;

import com.cyrobex.track.model.DateRangeLong;
import com.cyrobex.track.model.KeyValue;

import java.util.List;

public class GenericSubFilter {
    /**
     * stSort has only a getter, so no method of this class assigns it.
     */
    private String stSort;
    private String operationS;
    private KeyValue valueS;
    private DateRangeLong dateRangeLong;
    private List<KeyValue> multipleData;

    /**
     * Returns the stored list itself rather than a copy, so changes the caller makes to it show up
     * in this object.
     */
    public List<KeyValue> getMultipleData() {
        return multipleData;
    }

    public void setMultipleData(List<KeyValue> multipleData) {
        this.multipleData = multipleData;
    }

    public void setValueS(KeyValue valueS) {
        this.valueS = valueS;
    }

    public DateRangeLong getDateRangeLong() {
        return dateRangeLong;
    }

    public void setDateRangeLong(DateRangeLong dateRangeLong) {
        this.dateRangeLong = dateRangeLong;
    }

    public void setOperationS(String operationS) {
        this.operationS = operationS;
    }

    public KeyValue getValueS() {
        return valueS;
    }

    public String getOperationS() {
        return operationS;
    }

    /**
     * From here on, every field has a getter and no setter.
     */
    private String name;
    private String type;
    private String searchType;
    private boolean list;
    private boolean dList;
    private boolean avl;
    private boolean sort;
    private String valueType;
    /**
     * This is a list of key/value entries, unlike operationS, which holds the single chosen
     * operation as a string.
     */
    private List<KeyValue> operation;
    private List<KeyValue> additionalList;
    private String url;

    public String getName() {
        return name;
    }

    public String getStSort() {
        return stSort;
    }

    public String getType() {
        return type;
    }

    public String getSearchType() {
        return searchType;
    }

    public boolean isList() {
        return list;
    }

    public boolean isdList() {
        return dList;
    }

    public boolean isAvl() {
        return avl;
    }

    public boolean isSort() {
        return sort;
    }

    public String getValueType() {
        return valueType;
    }

    public String getUrl() {
        return url;
    }

    public List<KeyValue> getOperation() {
        return operation;
    }

    public List<KeyValue> getAdditionalList() {
        return additionalList;
    }

}
