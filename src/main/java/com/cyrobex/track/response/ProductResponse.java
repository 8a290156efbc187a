package com.cyrobex.track.response;

import com.cyrobex.track.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of products. hm tells whether another page follows.
 */
public class ProductResponse extends GenericResponse {

    private List<Product> data = new ArrayList<>();
    private boolean hm;

    public List<Product> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
