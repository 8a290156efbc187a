/*
 * Holds fname, lname, mobile, address and dateOfBirth strings, filled once by the constructor.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.util.Utils;

public class UserUpdateRequest {

  private String fname;
  private String lname;
  private String mobile;
  private String address;
  private String dateOfBirth;

  /**
   * Each argument is copied only when Utils.isNotEmpty accepts it; otherwise its field stays null,
   * so a rejected input ends up the same as one never given.
   */
  public UserUpdateRequest(String fname, String lname, String mobile, String address,
      String dateOfBirth) {

    if (Utils.isNotEmpty(fname)) {
      this.fname = fname;
    }

    if (Utils.isNotEmpty(lname)) {
      this.lname = lname;
    }

    if (Utils.isNotEmpty(mobile)) {
      this.mobile = mobile;
    }

    if (Utils.isNotEmpty(address)) {
      this.address = address;
    }

    if (Utils.isNotEmpty(dateOfBirth)) {
      this.dateOfBirth = dateOfBirth;
    }

  }
}
