/*
 * Key and value pairs with a selected flag, used as drop-down choices, plus two factories that
 * build lists of them. Each list starts with a placeholder whose key and value are both the
 * localized select string. The first factory then adds every form field except the selected one,
 * and the second adds every option of a single field.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpinnerFakeModel {

    private String key;
    private String value;
    private boolean selected;

    public SpinnerFakeModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Builds field choices: the placeholder first, then one entry per map entry, keyed by the
     * field's unique id with its title as the value.
     */
    public static List<SpinnerFakeModel> buildConditions(Map<String, AddFormField> fields, AddFormField selectedField, BaseActivity activity) {
        List<SpinnerFakeModel> models = new ArrayList<>();
        models.add(
                new SpinnerFakeModel(
                        Utils.getLocaleValue(activity, activity.getResources().getString(R.string.select)),
                        Utils.getLocaleValue(activity, activity.getResources().getString(R.string.select))
                ));

        // The order of the added entries follows the iteration order of the given Map
        // implementation.
        Iterator<Map.Entry<String, AddFormField>> entries = fields.entrySet().iterator();
        while(entries.hasNext()) {
            Map.Entry<String, AddFormField> entry = entries.next();
            // Skips an entry when its map key equals the selected field's unique id, ignoring
            // case; with a null selectedField nothing is skipped. Example: keys a and B with
            // selected id b gives the placeholder plus a.
            if(selectedField == null || !entry.getKey().equalsIgnoreCase(selectedField.getUniqueId())) {
                models.add(
                        new SpinnerFakeModel(
                                entry.getValue().getUniqueId(),
                                entry.getValue().getTitle()
                        ));
            }
        }

        return models;
    }

    /**
     * Builds value choices: the placeholder first, then one entry per option string, with that
     * string as both key and value. field and its options list must be non-null.
     */
    public static List<SpinnerFakeModel> buildVales(AddFormField field, BaseActivity activity) {
        List<SpinnerFakeModel> models = new ArrayList<>();

        models.add(
                new SpinnerFakeModel(
                        Utils.getLocaleValue(activity, activity.getResources().getString(R.string.select)),
                        Utils.getLocaleValue(activity, activity.getResources().getString(R.string.select))
                ));

        for(String data : field.getOptions()) {
            models.add(new SpinnerFakeModel(data, data));
        }

        return models;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
