package com.cyrobex.track.response;

import com.cyrobex.track.model.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * Assets (vehicles, employees, trackers) the user can see.
 */
public class DeviceListResponse extends GenericResponse {

    private List<Asset> data = new ArrayList<>();

    public List<Asset> getData() {
        return data;
    }
}
