package com.cyrobex.track.model;

/**
 * Body of the command request sent to an asset's device.
 */
public class CommandRequest {

    private String assetId;
    private String command;
    private String password;

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
