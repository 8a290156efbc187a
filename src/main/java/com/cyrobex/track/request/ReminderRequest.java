/*
 * Holds the fields of a reminder as plain state read and written through getter and setter pairs,
 * with no checks or logic; each setter stores its argument as given, so a passed list is kept by
 * reference and later changes to it show through the getters.
 */
package com.cyrobex.track.request;

import java.util.List;

public class ReminderRequest {
  private String type;
  /**
   * These are primitive ints, so frequency and repeat read as 0 when never set, unlike the String
   * and List fields, which stay null.
   */
  private int frequency;
  private int repeat;
  private List<String> audience;
  private List<String> channels;
  private String id;
  private String status;
  private String typeLabel;

  public void setId(String id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public int getFrequency() {
    return frequency;
  }

  public int getRepeat() {
    return repeat;
  }

  public List<String> getAudience() {
    return audience;
  }

  public List<String> getChannels() {
    return channels;
  }

  public String getId() {
    return id;
  }

    public String getStatus() {
        return status;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public void setType(String type) {
    this.type = type;
  }

  public void setFrequency(int frequency) {
    this.frequency = frequency;
  }

  public void setRepeat(int repeat) {
    this.repeat = repeat;
  }

  public void setAudience(List<String> audience) {
    this.audience = audience;
  }

  public void setChannels(List<String> channels) {
    this.channels = channels;
  }
}
