/*
 * Extends GenericResponse with a list of AssetListForRoute items that starts empty and is exposed
 * only through a getter.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AssetListForRoute;

import java.util.ArrayList;
import java.util.List;

public class AssetListForRouteResponse extends GenericResponse {

    private List<AssetListForRoute> data = new ArrayList<>();

    public List<AssetListForRoute> getData() {
        return data;
    }
}
