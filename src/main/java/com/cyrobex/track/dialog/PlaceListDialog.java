/*
 * Shows a searchable, paged list of places loaded from the server, highlights the place passed in
 * if it appears, and hands the row the user picks to OnGetFormFields when the done button is
 * tapped. getPlace resets the paging state and starts a new request generation, and process sends
 * page pn (20 per page) with the current search text. onResponse drops replies from older
 * generations, fills the list shared with the adapter and clears the loading flag, and onScroll
 * asks for the next page when the end of the list is visible and the server reported more. The add
 * button checks the location mode before opening the place map.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.List;

public class PlaceListDialog extends GenericDialog implements AbsListView.OnScrollListener, APICallBack, PermissionReceiver {

    private BaseActivity baseActivity;
    private TrackApplication application;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar pb_loader;
    private PlaceListAdaptor placeListAdaptor;
    /**
     * Shared with PlaceListAdaptor, which reads it directly, so each change must be followed by
     * notifyDataSetChanged.
     */
    private List<Place> placeList = new ArrayList<>();
    private View error_layout;
    private TextView error_message;
    /**
     * Header colour used for the selected row's text; null until onCreate picks one, and rows are
     * only highlighted once it is set.
     */
    private String color = null;
    /**
     * The row currently chosen, which the done button returns.
     */
    private Place place = null;
    private ImageView iv_done;
    private OnGetFormFields onGetFormFields = null;
    /**
     * The place given by the caller, matched to loaded rows by id only.
     */
    private Place selectedPlace = null;
    private View view_divider;
    /**
     * Zero-based page index sent with each request; 0 means the next response is handled as a
     * first page.
     */
    private int pn = 0;
    /**
     * Tag sent as the request code; only responses carrying the current value are handled.
     */
    private int requestGeneration = 0;
    /**
     * Starts true so scrolling cannot request a page before the first load has answered.
     */
    private boolean loading = true;
    private boolean hasNext = false;
    private PlaceListDialog instance = this;
    private RelativeLayout rl_search;
    private FontEditTextView et_search;
    private String searchQuery = null;

    public PlaceListDialog(Context context, OnGetFormFields onGetFormFields, Place place) {
        super(context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity, or this cast throws.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.onGetFormFields = onGetFormFields;
        this.selectedPlace = place;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_place_list);
        view_divider = findViewById(R.id.view_divider);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);


        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        View view_boarder = findViewById(R.id.view_boarder);
        // Whether the add button shows depends on the user's permission for adding places.
        iv_add.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.place_add)));

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);

        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(com.cyrobex.track.util.Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_place_name)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);

        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        et_search = (FontEditTextView) findViewById(R.id.et_search);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        final ImageView iv_search = (ImageView) findViewById(R.id.search);
        final ImageView iv_reset = (ImageView) findViewById(R.id.reset);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Tracks every keystroke without sending a request, but any later request,
                // including a swipe refresh or the next page, reads this value.
                searchQuery = charSequence.toString();

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        iv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field fires onTextChanged, which sets searchQuery to an empty
                // string, so it is set to null on the next line before reloading.
                et_search.setText("");
                searchQuery = null;
                getPlace();
                iv_reset.setVisibility(View.GONE);
                iv_search.setVisibility(View.VISIBLE);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getPlace();


                    // The reset icon replaces the search icon only while a non-empty query is in
                    // force.
                    if (searchQuery != null && searchQuery.length() > 0) {
                        iv_reset.setVisibility(View.VISIBLE);
                        iv_search.setVisibility(View.GONE);
                    } else {
                        iv_reset.setVisibility(View.GONE);
                        iv_search.setVisibility(View.VISIBLE);
                    }

                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);


                    return true;
                }
                return false;
            }
        });


        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens only when location is on in a mode other than battery saving.
                if (confirmLocEnable()) {
                    baseActivity.showPlaceNameMap();
                }

            }
        });

        ListView contactListView = (ListView) findViewById(R.id.lv_place);
        contactListView.setOnScrollListener(instance);

        placeListAdaptor = new PlaceListAdaptor();
        contactListView.setAdapter(placeListAdaptor);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_add.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The same header colour tints the search field, border and icons and is kept for
        // highlighting the selected row.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }


        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // place is set by tapping a row or from a preselected match, which also makes
                // this button visible.
                if (onGetFormFields != null && place != null) {
                    onGetFormFields.getPlace(place);
                    PlaceListDialog.this.dismiss();
                }
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPlace();

            }
        });
        // First load, sent as soon as the dialog is built.
        getPlace();

    }

    /**
     * isAvailable returns true in this class, so each call starts over from page 0 with an empty
     * list and no error shown.
     */
    public void getPlace() {
        if (isAvailable()) {
            pn = 0;
            placeList.clear();
            placeListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            // Pre-increment makes this request the newest; for example, at generation 3 this sends
            // 4, and any late reply tagged 3 is then ignored.
            process(++requestGeneration);
        }
    }

    /**
     * A mode of -1 makes this dialog the activity's permission receiver and asks for fine location
     * with request code 1, returning false; since onPermissionReceived is empty, the user must tap
     * add again after granting. Off and battery-saving modes show a message instead, and only the
     * remaining modes return true.
     */
    private boolean confirmLocEnable() {
        int mode = com.cyrobex.track.util.Utils.getLocationMode(baseActivity);
        boolean confirm = false;
        if (mode == -1) {
            baseActivity.permissionReceived = PlaceListDialog.this;
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        } else if (mode == Settings.Secure.LOCATION_MODE_OFF) {
            Utils.buildMapNoGps(com.cyrobex.track.util.Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location_disabled)), baseActivity);

        } else if (mode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
            Utils.buildMapNoGps(com.cyrobex.track.util.Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.GPS_battery_mode)), baseActivity);
        } else {
            confirm = true;
        }
        return confirm;
    }

    /**
     * The loader and refresh spinner are hidden on every current response, success or failure.
     * Responses to a request that a newer getPlace has replaced are ignored.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int requestCode) {

        if (requestCode != requestGeneration) {
            return;
        }
        // Hidden before the result is checked, so a failed reply also stops both spinners.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);

        // A reply for page 0 replaces the list, which getPlace has already emptied, while a later
        // page adds to it.
        if (pn == 0) {
            // The list is only filled when Utils.handleResponse returns true.
            if (com.cyrobex.track.util.Utils.handleResponse(this, apiError, genericResponse, baseActivity, requestCode)) {

                PlacesResponse placesResponse = (PlacesResponse) genericResponse;
                // The server's flag for more pages is what lets onScroll fetch page 1 and beyond.
                hasNext = placesResponse.isHm();
                view_divider.setVisibility(View.VISIBLE);
                placeList.addAll(placesResponse.getData());
                if (placeList.isEmpty()) {
                    view_divider.setVisibility(View.GONE);
                    // The server's own message is shown when it is non-empty; otherwise the
                    // localised no-place text is used.
                    String detail = genericResponse.getEd();
                    showError(!com.cyrobex.track.util.Utils.isNotEmpty(detail) ? com.cyrobex.track.util.Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_place_found)) : detail);
                }
                boolean find = false;
                if (placeList != null && placeList.size() > 0) {
                    // Every row whose id matches the preselected place is marked, and on a first
                    // page place ends up as the last match.
                    for (Place fromUser : placeList) {
                        if (selectedPlace != null && selectedPlace.getId().equals(fromUser.getId())) {
                            fromUser.setSelected(true);
                            place = fromUser;
                            find = true;
                        }
                    }
                }

                // The done button shows only when the preselected place is among the rows loaded
                // on this page.
                if (find) {
                    iv_done.setVisibility(View.VISIBLE);
                } else {
                    iv_done.setVisibility(View.GONE);

                }

                placeListAdaptor.notifyDataSetChanged();
            }
        } else {
            // Later pages use the handleResponse overload that takes an extra false argument.
            if (com.cyrobex.track.util.Utils.handleResponse(this, apiError, genericResponse, baseActivity, false, requestCode)) {

                PlacesResponse placesResponse = (PlacesResponse) genericResponse;
                if (!placesResponse.getData().isEmpty()) {
                    placeList.addAll(placesResponse.getData());
                    boolean find = false;
                    if (placeList != null && placeList.size() > 0) {
                        for (Place fromUser : placeList) {
                            if (selectedPlace != null && selectedPlace.getId().equals(fromUser.getId())) {
                                fromUser.setSelected(true);
                                // On later pages a pick already made, by tap or by an earlier
                                // match, is kept rather than replaced.
                                if (place == null) {
                                    place = fromUser;
                                }
                                find = true;
                            }
                        }
                    }

                    if (find) {
                        iv_done.setVisibility(View.VISIBLE);
                    } else {
                        iv_done.setVisibility(View.GONE);

                    }
                    placeListAdaptor.notifyDataSetChanged();

                    hasNext = placesResponse.isHm();
                }
            } else {
                // Undoes the increment from onScroll so the next scroll asks for the same page
                // again; for example, a failed page 2 sets pn back to 1, and the next scroll
                // requests 2.
                pn--;
            }
        }
        // Cleared on every current response, including failures, so scrolling can request again.
        loading = false;
    }

    private void showError(String errorMessage) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMessage);
    }

    /**
     * The URL comes from the config entry "place/list", and the request code is handed back
     * unchanged in onResponse for the generation check.
     */
    @Override
    public void process(int requestCode) {
        // Set here as well as in onScroll so the first page also blocks scroll-triggered requests.
        loading = true;
        pb_loader.setVisibility(View.VISIBLE);
        TrackAPIManager.getInstance().placeList(PlaceListDialog.this, application.getConfig().getUrls().get("place/list"), application.getCurrentUser(), pn, 20, false, searchQuery, requestCode);
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // load the next page once the end of the list is visible
        if (!loading) {
            if (totalItemCount != 2) {
                if (hasNext) {
                    // True once the last row is on screen; for example, with 20 rows, first
                    // visible 14 and 6 visible, 20 <= 20 requests the next page.
                    if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                        loading = true;
                        // pn must be incremented before process, because process reads pn for
                        // the page number.
                        pn++;
                        // Reuses the current generation, so the page is accepted unless a new
                        // search or refresh has started since.
                        process(requestGeneration);
                    }
                }
            }
        }
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public boolean isAvailable() {
        // Makes getPlace run on every call.
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onPermissionReceived(int requestCode) {

    }

    /**
     * Draws each place as a title row and turns a tap into the single selection.
     */
    public class PlaceListAdaptor extends BaseAdapter {

        /**
         * Overwritten on each getView call, so it only holds the holder of the row being bound.
         */
        PlaceListAdaptor.InfoHolder holder = new PlaceListAdaptor.InfoHolder();

        public PlaceListAdaptor() {

        }

        @Override
        public int getCount() {
            return placeList.size();
        }

        @Override
        public Place getItem(int position) {
            return placeList.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since places carry no stable numeric id here.
            return i;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            final Place item = getItem(position);
            View row = convertView;

            // Inflates and tags a new row only when there is no recycled one; recycled rows reuse
            // the holder stored in their tag.
            if (row == null) {
                row = baseActivity.getLayoutInflater().inflate(R.layout.place_item, null);
                holder = new InfoHolder();
                holder.titleView = (TextView) row.findViewById(R.id.tv_title);
                holder.titleLayout = (LinearLayout) row.findViewById(R.id.ll_title);

                row.setTag(holder);
            } else {
                holder = (PlaceListAdaptor.InfoHolder) row.getTag();
            }

            holder.titleView.setText(item.getTitle());


            // Both branches set text and background, so a recycled row never keeps another place's
            // highlight.
            if (item.isSelected() && color != null) {
                holder.titleView.setTextColor(Color.parseColor(color));
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                holder.titleView.setTextColor(Color.BLACK);
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag first keeps exactly one row highlighted, including a
                    // preselected one.
                    for (Place data : placeList) {
                        data.setSelected(false);
                    }
                    item.setSelected(true);
                    // The choice is only passed on when done is tapped, not on the tap itself.
                    place = item;
                    notifyDataSetChanged();
                    iv_done.setVisibility(View.VISIBLE);

                }
            });
            return row;
        }

        /**
         * Caches a row's views so findViewById runs once per inflated row.
         */
        class InfoHolder {
            TextView titleView;
            LinearLayout titleLayout;

        }
    }

}
