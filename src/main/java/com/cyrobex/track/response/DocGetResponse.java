/*
 * Extends GenericResponse with one document's files, thumb strings, title, comment, DocTypeSearch
 * type and expiry value, all read through getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.DocFile;
import com.cyrobex.track.model.DocTypeSearch;

import java.util.List;

public class DocGetResponse extends GenericResponse {

    /**
     * docs and thumb have no initialiser, so their getters return null unless these fields are set
     * by other means.
     */
    private List<DocFile> docs;

    private List<String> thumb;

    private String title;

    private String comment;

    private DocTypeSearch type;

    private Long expireDate;

    public List<DocFile> getDocs() {
        return docs;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public Long getExpireDate() {
        return expireDate;
    }

    public DocTypeSearch getType() {
        return type;
    }

    public List<String> getThumb() {
        return thumb;
    }
}
