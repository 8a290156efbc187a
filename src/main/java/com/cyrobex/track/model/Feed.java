/*
 * One feed entry with title, two date strings, detail, thumbnail, color, type and attached form
 * fields.
 */
package com.cyrobex.track.model;

import java.util.List;

public class Feed {
    private String title, dateTime, friendlyDate, detail, thumb, color, type;
    /**
     * Has no initializer, unlike most list fields in these models, so getFormData returns null
     * when it is unset.
     */
    private List<AddFormField> formData;

    public List<AddFormField> getFormData() {
        return formData;
    }

    public String getTitle() {
        return title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }

    public String getDetail() {
        return detail;
    }

    public String getThumb() {
        return thumb;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }
}
