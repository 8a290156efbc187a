/*
 * Pairs a taskId with a string-to-string map that the constructor starts empty, so the map is
 * non-null until setData replaces it.
 */
package com.cyrobex.track.request;

import java.util.HashMap;
import java.util.Map;

public class TaskFormFieldRequest {

  private String taskId;
  private Map<String, String> data;

  public TaskFormFieldRequest() {
    data = new HashMap<>();
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public void setData(Map<String, String> data) {
    this.data = data;
  }
}
