/*
 * Holds one form field's definition and entered data, including nested fields for conditions and
 * sub-fields, a nested addFormField of the same type, and picture and geo data. Apart from
 * makeCopyOf, the class consists of plain getters and setters with no validation. makeCopyOf
 * creates a new field from a template's definition and leaves the entered and per-instance state
 * at defaults.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFormField {

    private String id;
    private boolean o;
    /**
     * Separate from option below; both start as empty lists and are copied by reference in
     * makeCopyOf.
     */
    private List<String> options = new ArrayList<String>();
    private int order;
    private String title;
    private String dUri;
    private String value;
    private List<String> option = new ArrayList<String>();
    /**
     * Maps a string key to a list of nested fields; empty on a new instance.
     */
    private Map<String, List<AddFormField>> conditions = new HashMap<>();
    /**
     * Starts empty, and makeCopyOf does not copy it, so a copy begins with no values.
     */
    private List<String> values = new ArrayList<>();

    private FormFieldType fieldType;
    /**
     * False on a new instance; this class has a getter for it but no setter.
     */
    private boolean gallery;
    private boolean listUpdate;

    /**
     * These two have setters but no getters in this class.
     */
    private String entityId;
    private String fieldId;

    private ConditionalForm condition;
    private FormDateRange range;
    private GeoData geoData;
    private String start;
    private String end;
    private String apiUrl;
    private String param;
    private FormFieldTable subFormField;
    private String subFormId;
    private KeyValue subForm;
    private String status;
    /**
     * A nested field of the same type; makeCopyOf does not carry it over.
     */
    private AddFormField addFormField;
    private List<AddFormField> subFields = new ArrayList<>();

    private String uniqueId;
    /**
     * Null on a new instance, with a getter but no setter in this class.
     */
    private List<MultiplePicture> picturesGeo;

    private String type;

    /**
     * Boxed, so it may be null; unboxing a null from getTextLimit into a long throws
     * NullPointerException.
     */
    private Long textLimit;

    private boolean bottom;

    private MulImageData mulImageData;

    private List<MulImageData> mulImageDataList;

    /**
     * Copies 18 definition properties: id, title, o, options, order, textLimit, dUri, option,
     * conditions, subFormField, geoData, start, end, apiUrl, param, fieldType, type and bottom.
     * Every other field keeps its new-instance default: for example value, status and uniqueId are
     * null, gallery and listUpdate are false, and values and subFields are fresh empty lists. A
     * null field argument throws NullPointerException on the first getter call.
     */
    public static AddFormField makeCopyOf(AddFormField field) {
        AddFormField field1 = new AddFormField();
        field1.setId(field.getId());
        field1.setTitle(field.getTitle());
        field1.setO(field.isO());
        // Assigns the source's list object, so adding an option through the copy also changes the
        // source.
        field1.setOptions(field.getOptions());
        field1.setOrder(field.getOrder());
        field1.setTextLimit(field.getTextLimit());
        field1.setdUri(field.getdUri());
        field1.setOption(field.getOption());
        // The conditions map and its nested field lists are shared in the same way, so source and
        // copy see the same conditional branches.
        field1.setConditions(field.getConditions());
        field1.setSubFormField(field.getSubFormField());
        field1.setGeoData(field.getGeoData());
        field1.setStart(field.getStart());
        field1.setEnd(field.getEnd());
        field1.setApiUrl(field.getApiUrl());
        field1.setParam(field.getParam());
        field1.setFieldType(field.getFieldType());
        field1.setType(field.getType());
        field1.setBottom(field.isBottom());
        return field1;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }

    public FormFieldType getFieldType() {
        return fieldType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFieldType(FormFieldType fieldType) {
        this.fieldType = fieldType;
    }

    public String getType() {
        return type;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public FormFieldTable getSubFormField() {
        return subFormField;
    }

    public void setSubFormField(FormFieldTable subFormField) {
        this.subFormField = subFormField;
    }

    public MulImageData getMulImageData() {
        return mulImageData;
    }

    public void setMulImageData(MulImageData mulImageData) {
        this.mulImageData = mulImageData;
    }

    public List<MulImageData> getMulImageDataList() {
        return mulImageDataList;
    }

    public void setMulImageDataList(List<MulImageData> mulImageDataList) {
        this.mulImageDataList = mulImageDataList;
    }

    public String getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(String subFormId) {
        this.subFormId = subFormId;
    }

    public KeyValue getSubForm() {
        return subForm;
    }

    public void setSubForm(KeyValue subForm) {
        this.subForm = subForm;
    }

    public boolean isListUpdate() {
        return listUpdate;
    }

    public void setListUpdate(boolean listUpdate) {
        this.listUpdate = listUpdate;
    }

    public boolean isGallery() {
        return gallery;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public AddFormField getAddFormField() {
        return addFormField;
    }

    public void setAddFormField(AddFormField addFormField) {
        this.addFormField = addFormField;
    }

    /**
     * Returns the live list; edits by the caller change this field's children.
     */
    public List<AddFormField> getSubFields() {
        return subFields;
    }

    public void setSubFields(List<AddFormField> subFields) {
        this.subFields = subFields;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public ConditionalForm getCondition() {
        return condition;
    }

    public void setCondition(ConditionalForm condition) {
        this.condition = condition;
    }

    public FormDateRange getRange() {
        return range;
    }

    public void setRange(FormDateRange range) {
        this.range = range;
    }

    /**
     * Returns the live list, so a caller's edits change this field's values directly.
     */
    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public GeoData getGeoData() {
        return geoData;
    }

    public void setGeoData(GeoData geoData) {
        this.geoData = geoData;
    }

    public Long getTextLimit() {
        return textLimit;
    }

    public void setTextLimit(Long textLimit) {
        this.textLimit = textLimit;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public String getdUri() {
        return dUri;
    }

    public void setdUri(String dUri) {
        this.dUri = dUri;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isO() {
        return o;
    }

    public void setO(boolean o) {
        this.o = o;
    }

    public List<String> getOption() {
        return option;
    }

    public void setOption(List<String> option) {
        this.option = option;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live map, shared with any copies made by makeCopyOf.
     */
    public Map<String, List<AddFormField>> getConditions() {
        return conditions;
    }

    public void setConditions(Map<String, List<AddFormField>> conditions) {
        this.conditions = conditions;
    }

    public List<MultiplePicture> getPicturesGeo() {
        return picturesGeo;
    }

}
