/*
 * Groups the audience, channels and types lists of KeyValue entries; none has an initializer, so
 * each getter may return null.
 */
package com.cyrobex.track.model;

import java.util.List;

public class Reminder {

    private List<KeyValue> audience;
    private List<KeyValue> channels;
    private List<KeyValue> types;

    public List<KeyValue> getTypes() {
        return types;
    }

    public List<KeyValue> getChannels() {
        return channels;
    }

    public List<KeyValue> getAudience() {
        return audience;
    }
}
