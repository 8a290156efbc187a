/*
 * Carries the settings for a report: title, sharing and scheduling options, a ReportDateFilter,
 * type and subtype, a list of ReportCondition entries and a map of extra field values. Every field
 * has a plain getter and setter with no validation. The conditions list and the additionalField
 * map start empty, so a caller that never sets them reads empty collections rather than null.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.ReportCondition;
import com.cyrobex.track.model.ReportDateFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportCreate {

  private String id;
  private String title;
  private boolean shared;
  private boolean scheduled;
  private String frequency;
  /**
   * Stored as given with no range check, so any int value, including a negative one, is kept.
   */
  private int hourOfDay;
  private String emails;
  private String dateType;
  private ReportDateFilter dateFilter;
  private String type;
  private String subType;
  private boolean creatNRun;
  /**
   * Starts as an empty ArrayList; setConditions replaces the reference, and passing null there
   * makes getConditions return null.
   */
  private List<ReportCondition> conditions = new ArrayList<>();
  /**
   * This is a boxed Boolean, so unlike shared, scheduled and creatNRun it can be null, which
   * getEdit returns when setEdit was never called.
   */
  private Boolean edit;
  /**
   * Maps each key to a list of strings; starts as an empty HashMap and, like conditions, is
   * replaced whole by its setter rather than merged.
   */
  private Map<String, List<String>> additionalField = new HashMap<>();

  public void setAdditionalField(Map<String, List<String>> additionalField) {
    this.additionalField = additionalField;
  }

  public Map<String, List<String>> getAdditionalField() {
    return additionalField;
  }

  public void setEdit(Boolean edit) {
    this.edit = edit;
  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public boolean isShared() {
    return shared;
  }

  public boolean isScheduled() {
    return scheduled;
  }

  public String getFrequency() {
    return frequency;
  }

  public int getHourOfDay() {
    return hourOfDay;
  }

  public String getEmails() {
    return emails;
  }

  public String getDateType() {
    return dateType;
  }

  public ReportDateFilter getDateFilter() {
    return dateFilter;
  }

  public String getType() {
    return type;
  }

  public String getSubType() {
    return subType;
  }

  public boolean isCreatNRun() {
    return creatNRun;
  }

  public List<ReportCondition> getConditions() {
    return conditions;
  }

  public Boolean getEdit() {
    return edit;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setShared(boolean shared) {
    this.shared = shared;
  }

  public void setScheduled(boolean scheduled) {
    this.scheduled = scheduled;
  }

  public void setFrequency(String frequency) {
    this.frequency = frequency;
  }

  public void setHourOfDay(int hourOfDay) {
    this.hourOfDay = hourOfDay;
  }

  public void setEmails(String emails) {
    this.emails = emails;
  }

  public void setDateType(String dateType) {
    this.dateType = dateType;
  }

  public void setDateFilter(ReportDateFilter dateFilter) {
    this.dateFilter = dateFilter;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setSubType(String subType) {
    this.subType = subType;
  }

  public void setCreatNRun(boolean creatNRun) {
    this.creatNRun = creatNRun;
  }

  public void setConditions(List<ReportCondition> conditions) {
    this.conditions = conditions;
  }
}
