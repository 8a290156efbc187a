package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One drawer entry of the customer: its type picks the screen; a parent holds sub-channels.
 * Channels sort by their order field.
 */
public class AppChannel implements Comparable<AppChannel> {

    private String id;
    private String name;
    private String thumb;
    /**
     * Null when the server sends a type this app does not know; such channels are dropped.
     */
    private ChannelType channelType;
    private int order;
    /**
     * The channel's target: the page or store link of the html and store channels, the number of
     * call_phone.
     */
    private String key;
    private List<AppChannel> subChannels = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public String getKey() {
        return key;
    }

    public List<AppChannel> getSubChannels() {
        return subChannels;
    }

    public void setSubChannel(List<AppChannel> subChannels) {
        this.subChannels = subChannels;
    }

    @Override
    public int compareTo(AppChannel other) {
        return Integer.compare(order, other.order);
    }
}
