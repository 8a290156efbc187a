package com.cyrobex.track.model;

/**
 * A command an asset accepts (e.g. immobilizer): label shown on the button, cmd sent to the device.
 */
public class Command {

    private String cmd;
    private String label;

    public String getCmd() {
        return cmd;
    }

    public String getLabel() {
        return label;
    }
}
