/*
 * Holds the details of a document upload: documentTypeId, title, domesticHelpId, comment, an
 * expireDate kept as a String, and a list of thumb strings, each stored as given by its setter.
 */
package com.cyrobex.track.request;

import java.util.List;

public class VendorDocUploadRequest {

  private String documentTypeId;
  private String title;
  private String domesticHelpId;
  private String comment;
  /**
   * Kept as raw text; no date format is parsed or checked here.
   */
  private String expireDate;
  private List<String> thumb;

  public void setDocumentTypeId(String documentTypeId) {
    this.documentTypeId = documentTypeId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setDomesticHelpId(String domesticHelpId) {
    this.domesticHelpId = domesticHelpId;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setExpireDate(String expireDate) {
    this.expireDate = expireDate;
  }

  public void setThumb(List<String> thumb) {
    this.thumb = thumb;
  }
}
