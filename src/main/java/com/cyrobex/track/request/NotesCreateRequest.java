/*
 * Carries a note in write-only form: note text, a type, an attachment string and an empCustomerId,
 * each set through its own setter.
 */
package com.cyrobex.track.request;

public class NotesCreateRequest {

    private String note;
    private String type;
    private String attachment;
    private String empCustomerId;

    public void setEmpCustomerId(String empCustomerId) {
        this.empCustomerId = empCustomerId;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setType(String type) {
        this.type = type;
    }
}
