/*
 * Read-only text with lIcon and rIcon strings on either side.
 */
package com.cyrobex.track.model;

public class InfoData {
    private String lIcon, text, rIcon;

    public String getlIcon() {
        return lIcon;
    }

    public String getrIcon() {
        return rIcon;
    }

    public String getText() {
        return text;
    }
}
