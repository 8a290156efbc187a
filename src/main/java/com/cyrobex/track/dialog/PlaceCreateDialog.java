/*
 * Shows a full-screen dialog where the user names a place at a given coordinate, fills in place
 * tags, and submits it as a new place or as an edit of an existing one. On creation it draws tag
 * fields from the supplied tag list. When that list is null or empty, it fetches the tags with
 * request code 0 and draws them in onResponse. The done button runs validate, which checks the
 * title and location before saveNewPlaces builds a PlaceCreateRequest and calls process with code
 * 2 when the place has an id, or 1 otherwise. process starts each API call with this dialog as
 * callback, and onResponse routes the result by the same code, dismissing the dialog and
 * refreshing the host activity after a save.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.TagHelper;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.PlaceCreateRequest;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;
import java.util.List;

public class PlaceCreateDialog extends Dialog implements APICallBack {
    /**
     * Minimum title length in characters, compared with the raw edit text length in validate;
     * "Abc" (3) is rejected and "Home" (4) passes.
     */
    private static final int MIN_PLACE_TITLE_NAME = 4;
    /**
     * Tag category sent with the tag search so the fetched tags belong to places.
     */
    private static final String PLACE = "PLACE";
    /**
     * Self reference passed as the API callback and used for dismiss; onResponse sets it to null
     * after dismissing a saved dialog.
     */
    private PlaceCreateDialog instance = this;
    /**
     * The constructor casts its context to FragmentActivity, so any other context type throws
     * ClassCastException there.
     */
    private FragmentActivity baseActivity;
    private TrackApplication application;
    private LatLng latLng;
    /**
     * Tags from the caller; when null or empty, onCreate fetches them instead.
     */
    private List<TagList> assetTagList;
    private FontEditTextView et_add_place_name;
    /**
     * Built by saveNewPlaces and read by process for codes 1 and 2, so it must be set before
     * either code runs.
     */
    private PlaceCreateRequest placeCreateRequest;
    private LinearLayout ll_add_tags_mandatory, ll_add_tags_optional,ll_tag_view;
    /**
     * Stays null unless tagViewDraw received non-empty data; saveNewPlaces then skips tag
     * validation and sends no tags.
     */
    private TagHelper tagHelper;
    private ProgressBar pb_loader;
    private ScrollView sv_container;
    /**
     * Existing place to prefill from; a non-null id switches the title to edit wording and the
     * save to an update request.
     */
    private Place place;
    /**
     * Chooses what onResponse refreshes after a save: 0 reselects the current channel, 1 updates
     * the customer name list, and 2 does nothing.
     */
    private int typeF;

    public PlaceCreateDialog(@NonNull Context context, List<TagList> data,LatLng currentLocation, Place place,int typeF) {
        super(context, R.style.full_screen_without_status_bar);
        // requestFeature must run before setContentView in onCreate, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (FragmentActivity) context;
        this.application = ((TrackApplication) baseActivity.getApplication());
        this.assetTagList=data;
        this.latLng=currentLocation;
        this.place=place;
        this.typeF=typeF;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.dialog_address);
        // Sizes the window to fill the screen in both directions once the content view exists.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        final View header_layout = findViewById(R.id.header_layout);
        ImageView iv_back = findViewById(R.id.btnHome);
        ImageView iv_done = findViewById(R.id.iv_done);
        iv_done.setVisibility(View.VISIBLE);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView txt_title = findViewById(R.id.title);
        // Only a place with an id gets the edit title; a place without an id still prefills the
        // fields below but shows the add title.
        if (place != null && place.getId() != null) {
            txt_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.edit_place)));
        } else {
            txt_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_place)));
        }
        ll_tag_view = findViewById(R.id.ll_tag_view);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), txt_title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });
        // The tint colour is a config string, and Color.parseColor throws IllegalArgumentException
        // if it cannot be parsed.
        iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        sv_container = (ScrollView) findViewById(R.id.sv_container);
        et_add_place_name = findViewById(R.id.et_add_place_name);
        FontTextView tv_address = findViewById(R.id.tv_address);
        ll_add_tags_mandatory = findViewById(R.id.ll_add_tags_mandatory);
        ll_add_tags_optional = findViewById(R.id.ll_add_tags_optional);
        FontTextView tv_place_heading;

        tv_place_heading = findViewById(R.id.tv_place_heading);
        // The asterisk marks the title as required, which matches the empty check in validate.
        tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_title)) + "*");
        // isBg chooses whether the field's selector uses the header background colour or the
        // slider colour.
        if (application.getConfig().getUi().isBg()) {
            et_add_place_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_add_place_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        pb_loader = findViewById(R.id.pb_loader);
        // Caller data draws the tag fields immediately; otherwise request code 0 fills them
        // asynchronously while the loader shows.
        if (assetTagList != null && !assetTagList.isEmpty()) {
            tagViewDraw(assetTagList);
        } else {
            process(0);
        }
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
        // The address view changes visibility only when a place is given. Moving the cursor to the
        // end of a prefilled title lets typing continue after it.
        if (place != null) {
            if (place.getTitle() != null) {
                et_add_place_name.setText(place.getTitle());
                et_add_place_name.setSelection(et_add_place_name.getText().length());
            }
            if (place.getAddress() != null) {
                tv_address.setText(place.getAddress());
                tv_address.setVisibility(View.VISIBLE);
            } else {
                tv_address.setVisibility(View.GONE);
            }
        }
    }

    private void tagViewDraw(List<TagList> data) {
        // Clearing both containers before building keeps a second draw from duplicating fields.
        sv_container.setVisibility(View.VISIBLE);
        ll_add_tags_optional.removeAllViews();
        ll_add_tags_mandatory.removeAllViews();
        if (data != null && data.size()>0) {
            ll_tag_view.setVisibility(View.VISIBLE);
            // TagHelper fills the mandatory and optional containers; the kept helper later
            // validates and collects tag values in saveNewPlaces.
            tagHelper = new TagHelper(baseActivity).buildView(data, ll_add_tags_mandatory, ll_add_tags_optional, false);
        }else{
            ll_tag_view.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order (empty, too short, no location), and each failure shows one toast and
     * stops. Spaces count toward the length, so four spaces pass both text checks.
     */
    private void validate() {
        if (!et_add_place_name.getText().toString().isEmpty()) {
            if (et_add_place_name.getText().length() >= MIN_PLACE_TITLE_NAME) {
                if (latLng != null) {
                    saveNewPlaces(et_add_place_name.getText().toString());
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_location_found)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_title_length)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_empty)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int requestCode) {
        // Both indicators are hidden for every response, because code 0 shows the loader and codes
        // 1 and 2 show the progress dialog.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        // Results are handled by request code only when Utils.handleResponse accepts the response.
        if (Utils.handleResponse(this, apiError, genericResponse, null, requestCode)) {
            switch (requestCode) {
                case 0:
                    // Code 0 expects a TagResponse; any other response type makes this cast throw
                    // ClassCastException.
                    TagResponse tagResponse = (TagResponse) genericResponse;
                    tagViewDraw(tagResponse.getData());
                    break;
                case 1:
                case 2:
                    if (genericResponse != null) {
                        // Sets a static flag shared across the app to signal that data should be
                        // reloaded.
                        Constants.REFRESH_DATA = true;
                        // Dismisses only while showing, then clears the self reference.
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                        // typeF picks the host refresh, and each branch applies only when the
                        // activity is a BaseActivity.
                        if (typeF == 0) {
                            if (baseActivity instanceof BaseActivity)
                                ((BaseActivity) baseActivity).onMenuItemSelected(((BaseActivity) baseActivity).getCurrentChannel());
                        } else if (typeF == 1) {
                            if (baseActivity instanceof BaseActivity)
                                ((BaseActivity) baseActivity).updateCustomerNameList();
                        } else if (typeF == 2) {
                            if (baseActivity instanceof BaseActivity) {

                            } else if (baseActivity instanceof AssetDetailActivity) {
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                // Fetches the current user's tags in the PLACE category, replying with code 0.
                TrackAPIManager.getInstance().tagSearchList(instance, application.getCurrentUser(), PLACE, requestCode);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // The create URL comes from the config map under "place/create", and the edit call
                // below uses "place/update".
                TrackAPIManager.getInstance().placeCreate(instance, placeCreateRequest, application.getConfig().getUrls().get("place/create"), application.getCurrentUser(), requestCode);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Code 2 reads place.getId(), so it relies on saveNewPlaces having reached it only
                // with a non-null id.
                TrackAPIManager.getInstance().placeEdit(instance, placeCreateRequest, application.getConfig().getUrls().get("place/update"), application.getCurrentUser(), place.getId(), requestCode);
                break;
        }
    }

    @Override
    public void onLogOut(int REQUEST_CODE) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * No entity is supplied for any request code.
     */
    @Nullable
    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Always reports this callback as available.
        return true;
    }

    /**
     * Builds and sends the create or edit request. tagHelper.validate fills tagsMap with tag
     * values, and a false result means nothing is sent. The location is checked again here, since
     * this method is public.
     */
    public void saveNewPlaces(String placeName) {

        LinkedHashMap<String, String> tagsMap = new LinkedHashMap<>();
        boolean isValid = true;
        // Without a tag helper, validation is skipped and the request carries no tags.
        if (tagHelper != null && !tagHelper.validate(tagsMap)) {
            isValid = false;
        }

        if (isValid) {
            if (latLng != null) {
                placeCreateRequest = new PlaceCreateRequest();
                placeCreateRequest.setTitle(placeName);

                placeCreateRequest.setLat(latLng.latitude);
                placeCreateRequest.setLng(latLng.longitude);
                // Tags are attached only when at least one value was collected, so an empty map
                // leaves the request's tags unset.
                if (tagsMap.size() > 0) {
                    placeCreateRequest.setTags(tagsMap);
                }
                if (place != null && place.getId() != null) {
                    // The id is copied onto the request before the edit call, while create
                    // requests carry no id.
                    placeCreateRequest.setId(place.getId());
                    process(2);
                } else {
                    process(1);
                }

            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_location_found)), Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Spinner adapter that builds a new TextView on every call and ignores convertView; position 0
     * is drawn in the hint colour as a placeholder entry.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter  {
        private List<String> spn_list;
        public CustomSpinnerAdapter(List<String> list) {
            this.spn_list = list;
        }

        @Override
        public int getCount() {
            return spn_list.size();

        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since the list holds plain strings.
            return position;
        }

        public String getItem(int position) {
            return spn_list.get(position);
        }

        /**
         * Drop-down rows get activity_vertical_margin padding on all four sides and a white
         * background, unlike the collapsed view from getView.
         */
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            TextView txtView = new TextView(baseActivity);
            txtView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txtView.setTextSize(12);
            txtView.setGravity(Gravity.LEFT);
            txtView.setText(spn_list.get(position));
            // The first entry is styled as a hint so it reads as a prompt rather than a choice.
            if (position == 0) {
                txtView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                txtView.setTextColor(Color.BLACK);
            }

            txtView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return txtView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TextView txtView = new TextView(baseActivity);
            txtView.setGravity(Gravity.LEFT);

            txtView.setTextSize(12);
            txtView.setText(spn_list.get(position));
            // The collapsed view repeats the hint colouring, so the placeholder still looks like a
            // prompt while it is selected.
            if (position == 0) {
                txtView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                txtView.setTextColor(Color.BLACK);
            }

            return txtView;
        }

    }
}
