/*
 * Holds a tag's name, type, entity, a list of data strings, tagId, the mandatory and conditional
 * flags, conditionOn and a disable flag, each stored as given by its setter with no validation.
 */
package com.cyrobex.track.request;

import java.util.List;

public class TagRequest {
  private String name;
  private boolean mandatory;
  private String type;
  private String entity;
  private List<String> data;
  private String tagId;
  private boolean conditional;
  private String conditionOn;
  /**
   * This is a boxed Boolean, so it stays null when never set, whereas mandatory and conditional
   * default to false.
   */
  private Boolean disable;

  public void setDisable(Boolean disable) {
    this.disable = disable;
  }

  public void setConditional(boolean conditional) {
    this.conditional = conditional;
  }

  public void setConditionOn(String conditionOn) {
    this.conditionOn = conditionOn;
  }

  public void setTagId(String tagId) {
    this.tagId = tagId;
  }

  public void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }

  public void setEntity(String entity) {
    this.entity = entity;
  }

  public void setData(List<String> data) {
    this.data = data;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }
}
