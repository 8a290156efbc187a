/*
 * Builds input rows for dynamic tags and later validates and collects what the user entered.
 * buildView inflates a text or number field, or a dropdown, for each tag, placing mandatory ones
 * (name suffixed with *) in one layout and the rest in another. Each row registers in empTagsEditM
 * under its tag id. Choosing a list option rebuilds that tag's conditional sub-tags beneath it
 * through a recursive buildView call. validate relies on buildView having run: it walks the
 * top-level tags, follows chosen conditions and fills the caller's map.
 */
package com.cyrobex.track.helper;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDropDownID;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TagHelper {
    private FragmentActivity baseActivity;
    /**
     * Top-level tags kept for validation; they are filled by the first buildView call that
     * receives non-empty tags, so later recursive calls for sub-tags never add to them.
     */
    private  final List<TagList> finalTagLists = new ArrayList<>();
    private TrackApplication application;
    /**
     * Maps a tag id to an AutoValidationEditText for text and number tags, or to a String for list
     * tags; isValidFill casts by the tag's type, so the two must stay in step. A repeated id
     * replaces the earlier entry.
     */
    private LinkedHashMap<String, Object> empTagsEditM = new LinkedHashMap<>();

    /**
     * The context must be a FragmentActivity whose application is a TrackApplication; otherwise
     * the casts throw ClassCastException.
     */
    public TagHelper(Context context){
        this.baseActivity = (FragmentActivity) context;
        this.application = (TrackApplication) context.getApplicationContext();
    }
    public TagHelper buildView(List<TagList> tagLists,LinearLayout mandatoryLayout,
                                              LinearLayout optionalLayout,boolean isReadOnly) {


        if(finalTagLists.isEmpty() && tagLists != null){
            finalTagLists.addAll(tagLists);
        }
        if (tagLists != null && !tagLists.isEmpty()) {

            // Both layouts become visible whenever the list is non-empty, even if none of its tags
            // gets a row.
            mandatoryLayout.setVisibility(View.VISIBLE);
            optionalLayout.setVisibility(View.VISIBLE);
            for (final TagList tagList : tagLists) {
                // Types other than TEXT, NUMBER and LIST, compared case-sensitively, get no row.
                if (tagList.getType().equals("TEXT") || tagList.getType().equals("NUMBER") || tagList.getType().equals("LIST")) {
                    if (tagList.getType().equals("TEXT") || tagList.getType().equals("NUMBER")) {

                        View rl = LayoutInflater
                                .from(baseActivity)
                                .inflate(R.layout.tag_text_field_view, null);

                        FontTextView tvName = (FontTextView) rl
                                .findViewById(R.id.tv_name);
                        final AutoValidationEditText etName = (AutoValidationEditText) rl.findViewById(R.id.et_name);
                        if (tagList.getType().equals("TEXT")) {
                            etName.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_text)));
                        } else if (tagList.getType().equals("NUMBER")) {
                            // Number tags accept digits with a decimal point.
                            etName.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            etName.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_number)));
                        }
                        if (tagList.getValue() != null) {
                            etName.setText(tagList.getValue());
                        }
                        // The field's selector colour comes from the app config: the header
                        // background colour when the bg flag is set, otherwise the header slider
                        // colour.
                        if (application.getConfig().getUi().isBg()) {
                            etName.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        } else {
                            etName.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        }
                        // Read-only fields are still registered below, so validate also collects
                        // their prefilled text.
                        if(isReadOnly){
                            etName.setEnabled(false);
                        }
                        empTagsEditM.put(tagList.getId(), etName);

                        if (tagList.isMandatory()) {
                            tvName.setText(tagList.getName() + "*");
                            mandatoryLayout.addView(rl);
                        } else {
                            tvName.setText(tagList.getName());
                            optionalLayout.addView(rl);
                        }

                    } else if (tagList.getType().equals("LIST")) {

                        View rl= LayoutInflater
                                .from(baseActivity)
                                .inflate(R.layout.tag_list_field_view, null);

                        LinearLayout llDropdown=rl.findViewById(R.id.ll_drop_down);

                        LinearLayout llTabsLayout=rl.findViewById(R.id.ll_sub_tags);

                        FontTextView tvName = (FontTextView) rl
                                .findViewById(R.id.tv_name);
                        DropDownView dropDownView=new DropDownView(baseActivity);

                        ArrayList<String> customFields=new ArrayList(tagList.getData());

                        View vDropdown=dropDownView.buildView(customFields, "DROP_DOWN_TAGS", true, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))
                                ,tagList.getId(),tagList.getValue(),new OnDropDownID() {
                                    @Override
                                    public void getDropDownId(String id, String selectedValue, String tag) {
                                        // The stored value becomes the chosen option text,
                                        // replacing the initial tag value. The same string then
                                        // selects which conditional sub-tags are shown and
                                        // validated.
                                        empTagsEditM.put(id,selectedValue);
                                        showHideValues(selectedValue,tagList,llTabsLayout,isReadOnly);

                                    }
                                },isReadOnly,R.layout.tag_list_field_view);
                        llDropdown.addView(vDropdown);


                        // Registers the initial value, which may be null, until a selection
                        // replaces it in the callback above; a null entry makes a mandatory list
                        // fail validation.
                        empTagsEditM.put(tagList.getId(), tagList.getValue());

                        if (tagList.isMandatory()) {
                            tvName.setText(tagList.getName() + "*");
                            mandatoryLayout.addView(rl);
                        } else {
                            tvName.setText(tagList.getName());
                            optionalLayout.addView(rl);
                        }



                    }

                }
            }
        }
        return this;
    }
    /**
     * Returns true without touching custom when no field has been registered; otherwise it checks
     * the top-level tags through isValidFill.
     */
    public boolean validate(LinkedHashMap<String, String> custom) {
        if (empTagsEditM != null && !empTagsEditM.isEmpty())
            return isValidFill(finalTagLists,custom);
        else
            return true;
    }

    /**
     * Walks the tags in order, copying each filled text or number value and each chosen list value
     * into custom under the tag id. The first empty mandatory tag at a level shows a prompt toast
     * and ends that level with false. A chosen value with a matching condition entry is checked
     * recursively, and its result is combined without stopping the outer loop. Example: list Type
     * set to Car with conditions {Car: [Plate, mandatory TEXT]} puts Type=Car, then, if Plate is
     * empty, toasts for Plate and returns false.
     */
    private boolean isValidFill(List<TagList> tagList, LinkedHashMap<String, String> custom) {
        boolean result =true;
        for (TagList field:tagList){
            if (field.getType().equals("TEXT") || field.getType().equals("NUMBER")) {
                // A tag with no registered field counts as empty; for a mandatory tag this fails
                // the same way as blank text.
                if (empTagsEditM.get(field.getId()) != null) {
                    AutoValidationEditText editText = (AutoValidationEditText) empTagsEditM.get(field.getId());
                    if (editText!=null && editText.getText() != null && editText.getText().length() > 0) {
                        custom.put(field.getId(), editText.getText().toString());
                    } else {
                        if (field.isMandatory()) {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.please_enter)) + " " + field.getName(), Toast.LENGTH_SHORT);
                            result = false;
                            break;
                        }
                    }
                } else {
                    if (field.isMandatory()) {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.please_enter)) + " " + field.getName(), Toast.LENGTH_SHORT);
                        result = false;
                        break;
                    }
                }
            }
            else if(field.getType().equals("LIST")){
                if (empTagsEditM.get(field.getId()) != null) {
                    String target = (String) empTagsEditM.get(field.getId());
                    if (target != null) {
                        custom.put(field.getId(), target);
                        if(field.getConditions()!=null && field.getConditions().get(target)!=null) {
                            // The sub-result is ANDed into result, and the sub-level's values are
                            // already in custom, so later top-level tags are still checked and
                            // collected.
                            result = isValidFill(field.getConditions().get(target), custom) && result;
                        }
                    } else{
                        if (field.isMandatory()) {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_select)) + " " + field.getName(), Toast.LENGTH_SHORT);
                            result = false;
                            break;
                        }
                    }
                } else {
                    if (field.isMandatory()) {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_select)) + " " + field.getName(), Toast.LENGTH_SHORT);
                        result = false;
                        break;
                    }
                }
            }
        }
    return result;

    }
    /**
     * Clears the sub-tag area and rebuilds it for the chosen option, using that area as both the
     * mandatory and the optional layout. An option with no condition entry yields null, which
     * buildView ignores, so the area stays empty.
     */
    private void showHideValues(String selectedValue, TagList tagList, LinearLayout llTabsLayout, boolean readOnly){
        llTabsLayout.removeAllViews();
        if(tagList.getConditions()!=null && !tagList.getConditions().isEmpty()){
            buildView(tagList.getConditions().get(selectedValue),llTabsLayout,llTabsLayout,readOnly);
        }
    }
}
