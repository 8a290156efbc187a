/*
 * An empty class, with no fields and no methods of its own.
 */
package com.cyrobex.track.model;

public class AssetListForRoute {
}
