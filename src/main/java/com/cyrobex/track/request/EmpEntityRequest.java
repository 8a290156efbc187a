/*
 * Carries an entity id, an entity data id and a map of string data, each set by its own setter.
 */
package com.cyrobex.track.request;

import java.util.HashMap;
import java.util.Map;

public class EmpEntityRequest {
    private String entityId;
    /**
     * Empty by default, but setData stores the given map as is, null included.
     */
    private Map<String, String> data = new HashMap<>();
    private String entityDataId;

    public void setEntityDataId(String entityDataId) {
        this.entityDataId = entityDataId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
