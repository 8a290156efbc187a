/*
 * Shows a paged list of tasks from the server, and can switch to a map of the task places drawn
 * either as plain markers or as clusters. A pull-to-refresh or refreshFragment call goes to
 * getTaskData, which resets to page 0 and calls process(0). process asks TrackAPIManager for one
 * page, filtered by the parent EmpTaskFragment's date range, devices, forms, places, customers and
 * the key. onResponse stores the page in taskLists and calls refreshView, and scrolling to the end
 * of the list asks for the next page while hasNext holds. refreshView uses the parent's
 * clusterScreen and clusterMap flags to pick the list, the clustered map or the plain map.
 * markerMap links drawn markers back to tasks for info windows and clicks.
 */
package com.cyrobex.track.fragment.employee;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.AdditionalInfoHelper;
import com.cyrobex.track.model.TaskClusterView;
import com.cyrobex.track.model.TaskList;
import com.cyrobex.track.model.TaskTime;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TaskListResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Three roles in one class: the scroll listener drives paging, APICallBack receives the page
 * responses in onResponse, and InfoWindowAdapter supplies the contents of marker info windows.
 */
public class EmpTaskListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, GoogleMap.InfoWindowAdapter {
    /**
     * Page size for every request. It is also the starting value of total, and onScroll only asks
     * for another page while total still equals this value.
     */
    private static final int FETCH = 50;
    /**
     * Set to this in init. Passed as the scroll listener and as the API callback, so responses
     * come back to onResponse.
     */
    private EmpTaskListFragment instance;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar pb_task;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private TaskListAdaptor taskListAdaptor;
    /**
     * pn is the zero-based page number sent to the server. getTaskData resets it, onScroll
     * increments it, and a failed later page decrements it so the same page is asked for again.
     * total is sent as the page size.
     */
    private int pn = 0, total = FETCH;
    /**
     * Starts true, so onScroll asks for nothing until the first response has cleared it. It is set
     * true again while a next page is in flight, which stops repeated scroll callbacks from
     * sending duplicate requests.
     */
    private boolean loading = true;
    /**
     * Copied from the response's isHm flag. onScroll only pages further while it is true.
     */
    private boolean hasNext = false;
    /**
     * Single backing list for both the adapter and the two map views. Page 0 replaces its
     * contents, and later pages append to it.
     */
    private List<TaskList> taskLists = new ArrayList<>();
    /**
     * Parent that supplies the request filters and the clusterScreen and clusterMap view flags. It
     * is null when the no-argument constructor was used, and every use here checks for that.
     */
    private EmpTaskFragment empTaskFragment;
    private String key;
    private RelativeLayout rl_task_map, rl_switch_map, rl_loc_zoom_out;
    private ImageView iv_satellite, iv_switch_markers;
    private View iv_satelite_loc_container;
    private GoogleMap googleMap;
    /**
     * Maps each drawn marker to its task. simpleMapView fills it directly, and the renderer fills
     * it for unclustered items. Info windows and info-window clicks read it. It is cleared
     * whenever the map is redrawn so stale markers do not resolve.
     */
    private Map<Marker, TaskList> markerMap = new HashMap<>();
    /**
     * Position of the last task placed on the map. The zoom-out button centres on it when only one
     * task is shown.
     */
    private LatLng latLng = null;
    /**
     * True when clusterMapView drew a list of exactly one task. It makes the zoom-out button zoom
     * to latLng instead of fitting bounds.
     */
    private boolean singleAssetVisible = false;
    /**
     * Box around every placed task from the last multi-task draw. It keeps its old value when a
     * draw places no task.
     */
    private LatLngBounds bounds;
    private ClusterManager<TaskClusterView> clusterManager;
    /**
     * Set true when the map becomes ready. clusterMapView moves the camera only while it is true
     * and then clears it, so the clustered view frames the tasks once per map initialisation and
     * later redraws keep the user's camera.
     */
    private boolean paddingCall;
    /**
     * Status values compared against TaskList.getStatus. START, STARTED, END and COMPLETED also
     * serve as the time types of TaskTime timeline entries.
     */
    public static final String INPROGRESS = "INPROGRESS";
    public static final String STARTED = "STARTED";
    public static final String COMPLETED = "COMPLETED";
    public static final String START = "START";
    public static final String END = "END";
    public static final String PENDING = "PENDING";
    /**
     * True when the reload came from the swipe gesture, and false when it came from
     * refreshFragment.
     */
    private boolean isFromPullToRefresh;

    /**
     * Leaves key and empTaskFragment null, so requests carry no filters and buildViews keeps the
     * layout's default visibility.
     */
    public EmpTaskListFragment() {
    }

    public EmpTaskListFragment(String key, EmpTaskFragment empTaskFragment) {
        this.key = key;
        this.empTaskFragment = empTaskFragment;
    }

    /**
     * Factory that gives the new fragment its key and parent.
     */
    public static Fragment newInstance(String key, EmpTaskFragment empTaskFragment) {
        return new EmpTaskListFragment(key, empTaskFragment);
    }

    @Override
    protected void refreshFragment() {
        isFromPullToRefresh = false;
        getTaskData();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        // rootView must be set here, because buildViews finds every view inside it.
        rootView = inflater.inflate(R.layout.fragment_emp_task_list, container, false);
        instance = this;
    }

    /**
     * Wires the adapter, scroll-based paging and pull-to-refresh. It then starts the asynchronous
     * map setup and picks the initial screen from the parent's clusterScreen flag.
     */
    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        ListView listView = (ListView) findViewById(R.id.lv_task);
        pb_task = (ProgressBar) findViewById(R.id.pb_task);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        rl_task_map = (RelativeLayout) findViewById(R.id.rl_task_map);
        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);
        iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);
        rl_loc_zoom_out = (RelativeLayout) findViewById(R.id.rl_loc_zoom_out);
        rl_switch_map = (RelativeLayout) findViewById(R.id.rl_switch_map);
        iv_switch_markers = (ImageView) findViewById(R.id.iv_switch_markers);
        taskListAdaptor = new TaskListAdaptor();
        listView.setAdapter(taskListAdaptor);
        listView.setOnScrollListener(instance);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFromPullToRefresh = true;
                getTaskData();
            }
        });
        // The map arrives later through getMapAsync. Until then googleMap is null, and the map
        // draw methods do nothing if refreshView runs first.
        initializeMap();
        if (empTaskFragment != null) {
            if (empTaskFragment.clusterScreen) {
                swipe_refresh_layout.setVisibility(View.GONE);
                rl_task_map.setVisibility(View.VISIBLE);
            } else {
                swipe_refresh_layout.setVisibility(View.VISIBLE);
                rl_task_map.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point for the parent after it changes clusterScreen or clusterMap. It redraws from the
     * tasks already loaded, without a new request.
     */
    public void changeView() {
        refreshView();
    }

    /**
     * With the map screen chosen, clusterMap decides between clustered and plain markers, and the
     * switch icon is set to match. Otherwise the list is shown and the adapter is told to redraw.
     */
    private void refreshView() {
        if (taskLists != null && empTaskFragment != null) {
            if (empTaskFragment.clusterScreen) {
                swipe_refresh_layout.setVisibility(View.GONE);
                rl_task_map.setVisibility(View.VISIBLE);
                if (empTaskFragment.clusterMap) {
                    clusterMapView(taskLists);
                    iv_switch_markers.setImageDrawable(getResources().getDrawable(R.drawable.cluster_unselected));
                } else {
                    simpleMapView(taskLists);
                    iv_switch_markers.setImageDrawable(getResources().getDrawable(R.drawable.cluster_selected));
                }
            } else {
                swipe_refresh_layout.setVisibility(View.VISIBLE);
                rl_task_map.setVisibility(View.GONE);
                taskListAdaptor.notifyDataSetChanged();
            }
        }
    }

    private void getTaskData() {
        // The list is emptied and the adapter notified before the request, so old rows disappear
        // at once and an earlier error message is hidden while page 0 loads.
        pn = 0;
        taskLists.clear();
        taskListAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    /**
     * Overlays the error layout with the given text. It stays visible until getTaskData or a
     * non-empty page 0 hides it.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount != 2 && taskLists.size() > 0 && hasNext) {
            if (totalItemCount > 0 && totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                if (total == FETCH) {
                    pb_task.setVisibility(View.VISIBLE);
                    loading = true;
                    pn++;
                    process(0);
                } else {
                    pb_task.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int id) {
        pb_task.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        if (id == 0) {
            // Page 0 replaces the list, and later pages append to it. When page 0 is empty, the
            // server's ed text is shown if present, otherwise the localized no_task_found string.
            // On page 0 hasNext is only updated when data is present.
            if (pn == 0) {
                if (Utils.handleResponse(this, error, response, activity, false, id)) {
                    TaskListResponse taskListResponse = (TaskListResponse) response;
                    if (taskListResponse.getData() != null && taskListResponse.getData().size() > 0) {
                        error_layout.setVisibility(View.GONE);
                        hasNext = taskListResponse.isHm();
                        taskLists.clear();
                        taskLists.addAll(taskListResponse.getData());
                    } else {
                        String noTaskFound = response.getEd();
                        showError(!Utils.isNotEmpty(noTaskFound) ? Utils.getLocaleValue(activity, getResources().getString(R.string.no_task_found)) : noTaskFound);
                    }
                    // Runs for an empty page 0 as well, so the map views clear their markers and
                    // the list redraws empty.
                    refreshView();
                }
            } else {
                if (Utils.handleResponse(this, error, response, activity, id)) {
                    TaskListResponse taskListResponse = (TaskListResponse) response;
                    // An empty later page leaves the list and the view, but still updates hasNext.
                    if (!taskListResponse.getData().isEmpty()) {
                        taskLists.addAll(taskListResponse.getData());
                        refreshView();
                    }
                    hasNext = taskListResponse.isHm();
                } else {
                    // Rolls pn back after a failed later page, so the next scroll to the bottom
                    // asks for the same page again.
                    pn--;
                }
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int requestId) {
        if (requestId == 0) {
            pb_task.setVisibility(View.VISIBLE);
            TrackAPIManager.getInstance().taskList(instance, app.getCurrentUser(), pn, total, (empTaskFragment != null) ? empTaskFragment.getFromDateMilisec() : null,
                    (empTaskFragment != null) ? empTaskFragment.getToDateMilisec() : null,
                    (empTaskFragment != null) ? empTaskFragment.getDeviceIds() : null,
                    key,
                    (empTaskFragment != null) ? empTaskFragment.getFormIds() : null,
                    (empTaskFragment != null) ? empTaskFragment.getPlaceIds() : null,
                    (empTaskFragment != null) ? empTaskFragment.getCustomerIds() : null,
                    requestId);
        }
    }

    /**
     * Reads taskLists directly, so any change to that list must be followed by
     * notifyDataSetChanged. The item id is just the row position.
     */
    public class TaskListAdaptor extends BaseAdapter {
        /**
         * One holder field shared by all getView calls. Each call rebinds it to the holder of the
         * row being drawn.
         */
        InfoHolder infoHolder = new InfoHolder();

        @Override
        public int getCount() {
            return taskLists.size();
        }

        @Override
        public TaskList getItem(int position) {
            return taskLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TaskList taskList = getItem(position);
            // A new row is inflated once and its views are looked up into a holder stored as the
            // tag. Recycled rows take the holder from the tag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.task_item, null);
                infoHolder = new InfoHolder();
                infoHolder.titleView = convertView.findViewById(R.id.tv_title);
                infoHolder.priorityIcon = convertView.findViewById(R.id.iv_priority);
                infoHolder.statusText = convertView.findViewById(R.id.tv_status);
                infoHolder.empIcon = convertView.findViewById(R.id.iv_emp_icon);
                infoHolder.empNameText = convertView.findViewById(R.id.tv_emp_name);
                infoHolder.locationIcon = convertView.findViewById(R.id.iv_location_icon);
                infoHolder.addressText = convertView.findViewById(R.id.tv_address);
                infoHolder.formTitleText = convertView.findViewById(R.id.tv_form_title);
                infoHolder.priorityContainer = convertView.findViewById(R.id.rl_priority);
                infoHolder.statusContainer = convertView.findViewById(R.id.rl_status);
                infoHolder.firstCharText = convertView.findViewById(R.id.tv_first_char);
                infoHolder.createdByText = convertView.findViewById(R.id.tv_created_by);
                infoHolder.priorityText = convertView.findViewById(R.id.tv_priority);
                infoHolder.dateLayout = convertView.findViewById(R.id.ll_date);
                infoHolder.noIconContainer = convertView.findViewById(R.id.rl_no_icon);
                infoHolder.addressContainer = convertView.findViewById(R.id.rl_address);
                infoHolder.addDetailsLayout = convertView.findViewById(R.id.ll_add_details);
                infoHolder.locationDirIcon = convertView.findViewById(R.id.iv_location_dir);
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }
            // Theme colour: the configured header background when isBg is set, otherwise the
            // header slider colour. It tints the directions icon and the status text.
            int color;
            if (app.getConfig().getUi().isBg()) {
                color = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg());
            } else {
                color = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider());
            }
            if (taskList.getAddDetails() != null && !taskList.getAddDetails().isEmpty()) {
                infoHolder.addDetailsLayout.setVisibility(View.VISIBLE);
                // A new helper is built for each bind and fills the additional-details layout from
                // the task's details list.
                AdditionalInfoHelper additionalInfoHelper = new AdditionalInfoHelper(activity);
                additionalInfoHelper.buildInfo(infoHolder.addDetailsLayout, taskList.getAddDetails());
            } else {
                infoHolder.addDetailsLayout.setVisibility(View.GONE);
            }
            infoHolder.locationDirIcon.setColorFilter(color);
            if (taskList.getTitle() != null) {
                infoHolder.titleView.setText(taskList.getTitle());
                infoHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                infoHolder.titleView.setMaxLines(1);
            } else {
                infoHolder.titleView.setText("");
            }
            if (Utils.isNotEmpty(taskList.getFormTitle())) {
                infoHolder.formTitleText.setVisibility(View.VISIBLE);
                infoHolder.formTitleText.setText(taskList.getFormTitle());
            } else {
                infoHolder.formTitleText.setVisibility(View.GONE);
            }
            // The icon tint comes from the priority colour. Whether the priority block is shown
            // depends on the priority value, which is checked separately below.
            if (taskList.getPriorityColor() != null) {
                infoHolder.priorityIcon.setColorFilter(Color.parseColor(taskList.getPriorityColor()));
                infoHolder.priorityText.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.priority)) + " : ");
            } else {
                infoHolder.priorityIcon.clearColorFilter();
            }
            if (taskList.getPriority() != null) {
                infoHolder.priorityContainer.setVisibility(View.VISIBLE);
            } else {
                infoHolder.priorityContainer.setVisibility(View.GONE);
            }
            if (taskList.getStatus() != null) {
                infoHolder.statusContainer.setVisibility(View.VISIBLE);
                infoHolder.statusText.setText(" : " + taskList.getStatus());
                infoHolder.statusText.setTextColor(color);
            } else {
                infoHolder.statusContainer.setVisibility(View.GONE);
            }
            // The address line joins whichever place parts exist. Example: title "Depot" and
            // address "Main Rd" give "Depot :- Main Rd"; title alone gives "Depot"; neither gives
            // an empty line.
            if (taskList.getPlace() != null) {
                infoHolder.locationIcon.setColorFilter(getResources().getColor(R.color.black));
                infoHolder.addressContainer.setVisibility(View.VISIBLE);
                if (taskList.getPlace().getTitle() != null && taskList.getPlace().getAddress() != null) {
                    infoHolder.addressText.setText(taskList.getPlace().getTitle() + " :- " + taskList.getPlace().getAddress());
                } else if (taskList.getPlace().getTitle() != null && taskList.getPlace().getAddress() == null) {
                    infoHolder.addressText.setText(taskList.getPlace().getTitle());

                } else if (taskList.getPlace().getTitle() == null && taskList.getPlace().getAddress() != null) {
                    infoHolder.addressText.setText(taskList.getPlace().getAddress());
                } else {
                    infoHolder.addressText.setText("");
                }
                // The directions button appears only when the place has both coordinates. Tapping
                // it opens a maps directions web address through ACTION_VIEW with "lat,lng" as the
                // destination, for example "12.5,77.1".
                if (taskList.getPlace().getLat() != null && taskList.getPlace().getLng() != null) {
                    infoHolder.locationDirIcon.setVisibility(View.VISIBLE);
                    infoHolder.locationDirIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme("https")
                                    .authority("www.google.com")
                                    .appendPath("maps")
                                    .appendPath("dir")
                                    .appendPath("")
                                    .appendQueryParameter("api", "1")
                                    .appendQueryParameter("destination", taskList.getPlace().getLat() + "," + taskList.getPlace().getLng());
                            String url = builder.build().toString();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    });
                } else {
                    infoHolder.locationDirIcon.setVisibility(View.GONE);
                }
            } else {
                infoHolder.addressContainer.setVisibility(View.GONE);
            }
            // The listener is set on every bind, so a recycled row opens the popup for the task it
            // now shows. Nothing happens when the task has no priority.
            infoHolder.priorityIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (taskList.getPriority() != null) {
                        AndroidUtils.popUpWindow(view, taskList.getPriority(), activity, app, 0);
                    }
                }
            });
            if (taskList.getEmpName() != null) {
                infoHolder.empNameText.setText(taskList.getEmpName());
            } else {
                infoHolder.empNameText.setText("");
            }
            // Avatar rules: a thumbnail is loaded with a placeholder; without one, a badge with
            // the employee's initials is shown; with no name either, the default user icon is
            // shown. The badge text is white on dark employee colours and black on light ones.
            if (taskList.getEmpThumb() != null) {
                infoHolder.empIcon.setVisibility(View.VISIBLE);
                infoHolder.noIconContainer.setVisibility(View.GONE);
                Picasso.with(activity).load(taskList.getEmpThumb())
                        .placeholder(getResources().getDrawable(R.drawable.user))
                        .into(infoHolder.empIcon);
            } else if (taskList.getEmpName() != null) {
                infoHolder.empIcon.setVisibility(View.GONE);
                infoHolder.noIconContainer.setVisibility(View.VISIBLE);
                if (taskList.getEmpColor() != null) {
                    infoHolder.noIconContainer.setBackgroundColor(Color.parseColor(taskList.getEmpColor()));
                    if (Utils.isColorDark(Color.parseColor(taskList.getEmpColor()))) {
                        infoHolder.firstCharText.setTextColor(Color.WHITE);
                    } else {
                        infoHolder.firstCharText.setTextColor(Color.BLACK);
                    }
                }

                String firstChar = Utils.firstTWoCharString(taskList.getEmpName());
                if (firstChar != null) {
                    infoHolder.firstCharText.setText(firstChar.toUpperCase());
                } else {
                    infoHolder.firstCharText.setText("");
                }
            } else {
                infoHolder.empIcon.setVisibility(View.VISIBLE);
                infoHolder.noIconContainer.setVisibility(View.GONE);
                infoHolder.empIcon.setImageDrawable(getResources().getDrawable(R.drawable.user));
            }
            // Opening the task dialog is allowed only when the task_view permission check returns
            // VISIBLE.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int checkViewVisibility = Utils.getPermissionVisibility(activity, activity.getResources().getString(R.string.task_view));
                    if (checkViewVisibility == View.VISIBLE) {
                        activity.showCreateTaskDialog(taskList);
                    }
                }
            });
            if (taskList.getCreator() != null) {
                infoHolder.createdByText.setText(taskList.getCreator());
            } else {
                infoHolder.createdByText.setText("");
            }
            // Timeline entries follow the status. PENDING gets start and end, INPROGRESS gets
            // start and started, and COMPLETED gets start, started and completed. Any other status
            // gets none. Entry order matters, because stopView hides the connector line under the
            // last entry.
            List<TaskTime> taskTimes = new ArrayList<>();
            if (taskList.getStatus() != null && taskList.getStatus().equals(PENDING)) {

                if (taskList.getStart() != null) {
                    String shiftTitle = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.task_start));
                    String date = TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart()));
                    taskTimes.add(new TaskTime(shiftTitle, date, START));
                }
                if (taskList.getEnd() != null) {
                    String shiftTitle = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.task_end));
                    String date = TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getEnd()));
                    taskTimes.add(new TaskTime(shiftTitle, date, END));
                }
            } else if (taskList.getStatus() != null && taskList.getStatus().equals(INPROGRESS)) {

                if (taskList.getStart() != null) {
                    String shiftTitle = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.task_start));
                    String date = TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart()));
                    taskTimes.add(new TaskTime(shiftTitle, date, START));
                }
                if (taskList.getStarted() != null) {
                    String shiftTitle = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.task_started));
                    String date = TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStarted()));
                    taskTimes.add(new TaskTime(shiftTitle, date, STARTED));
                }
            } else if (taskList.getStatus() != null && taskList.getStatus().equals(COMPLETED)) {

                if (taskList.getStart() != null) {
                    String shiftTitle = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.task_start));
                    String date = TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart()));
                    taskTimes.add(new TaskTime(shiftTitle, date, START));
                }
                if (taskList.getStarted() != null) {
                    String shiftTitle = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.task_started));
                    String date = TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStarted()));
                    taskTimes.add(new TaskTime(shiftTitle, date, STARTED));
                }
                if (taskList.getComplete() != null) {
                    String shiftTitle = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.task_completed));
                    String date = TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getComplete()));
                    taskTimes.add(new TaskTime(shiftTitle, date, COMPLETED));
                }
            }
            // A task counts as late when its completion time is after its end time, and stopView
            // then receives 1. Example: end at 10:00 and completion at 10:30 give 1. Missing times
            // give 0.
            if (taskList.getComplete() != null && taskList.getEnd() != null) {
                Calendar completedDate = getDate(taskList.getComplete());
                Calendar endDate = getDate(taskList.getEnd());
                if (completedDate.after(endDate)) {
                    stopView(taskTimes, infoHolder.dateLayout, 1, taskList.getStatus());
                } else {
                    stopView(taskTimes, infoHolder.dateLayout, 0, taskList.getStatus());
                }
            } else {
                stopView(taskTimes, infoHolder.dateLayout, 0, taskList.getStatus());
            }
            return convertView;
        }

        /**
         * Cached row views, so getView skips repeated findViewById calls on recycled rows.
         */
        class InfoHolder {
            FontBoldTextView titleView;
            ImageView priorityIcon, empIcon, locationIcon, locationDirIcon;
            FontTextView statusText, empNameText, addressText, formTitleText;
            RelativeLayout priorityContainer, statusContainer, noIconContainer, addressContainer;
            FontTextView firstCharText, createdByText, priorityText;
            LinearLayout addDetailsLayout;
            LinearLayout dateLayout;
        }
    }

    /**
     * Wraps epoch milliseconds in a Calendar in the device's default time zone, which is used for
     * the before and after comparison.
     */
    public Calendar getDate(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar;
    }

    // status is 1 when the task was completed after its end time, otherwise 0
    private void stopView(List<TaskTime> taskTimeList, final LinearLayout mainDateContainer, int status, String taskStatus) {
        // Earlier entries are removed first because the container belongs to a recycled row.
        mainDateContainer.removeAllViews();
        if (taskTimeList.size() > 0) {
            // One-based counter compared with the list size to find the last entry. Example: with
            // 3 entries the third has i == 3, so its connector line is hidden.
            int i = 1;
            for (TaskTime taskTime : taskTimeList) {
                View v = LayoutInflater.from(activity).inflate(R.layout.task_time_view, null);
                ImageView iv_bullet = v.findViewById(R.id.iv_dot);
                ImageView iv_line = v.findViewById(R.id.iv_line);
                TextView tv_time = v.findViewById(R.id.tv_time);
                TextView tv_time_title = v.findViewById(R.id.tv_title);
                RelativeLayout rl_animate = v.findViewById(R.id.rl_animate);
                ImageView iv_animate = v.findViewById(R.id.iv_animate);
                RelativeLayout rl_container = v.findViewById(R.id.rl_container);
                tv_time.setText(taskTime.getDate());
                tv_time_title.setText(" (" + taskTime.getTitle() + ")");

                if (taskTimeList.size() == i) {
                    iv_line.setVisibility(View.GONE);
                } else {
                    iv_line.setVisibility(View.VISIBLE);
                }
                if (app.getConfig().getUi().isBg()) {
                    iv_animate.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    iv_animate.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                // A late COMPLETED entry is drawn in the theme colour, and tapping it shows the
                // completed-time hint. Each entry view is inflated fresh, so the black branch
                // needs no listener reset.
                if (status == 1 && taskTime.getTimeType().equals(COMPLETED)) {
                    if (app.getConfig().getUi().isBg()) {
                        tv_time.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                        tv_time_title.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        tv_time.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                        tv_time_title.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    rl_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String completedTimeHint = Utils.getLocaleValue(activity, getResources().getString(R.string.completed_time_hint));
                            AndroidUtils.popUpWindow(v, completedTimeHint, activity, app, 0);

                        }
                    });
                } else {
                    tv_time.setTextColor(activity.getResources().getColor(R.color.black));
                    tv_time_title.setTextColor(activity.getResources().getColor(R.color.black));
                }
                // taskStatus holds the task status. The entry for the current stage shows the
                // animated marker instead of the bullet. For COMPLETED the marker is shown without
                // starting the animation.
                if (taskStatus != null) {
                    if (taskStatus.equals(PENDING) && (taskTime.getTimeType() != null && taskTime.getTimeType().equals(START))) {
                        iv_bullet.setVisibility(View.GONE);
                        rl_animate.setVisibility(View.VISIBLE);
                        iv_animate.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.blinking_animation));

                    } else if (taskStatus.equals(INPROGRESS) && (taskTime.getTimeType() != null && taskTime.getTimeType().equals(STARTED))) {
                        iv_bullet.setVisibility(View.GONE);
                        rl_animate.setVisibility(View.VISIBLE);
                        iv_animate.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.blinking_animation));
                    } else if (taskStatus.equals(COMPLETED) && (taskTime.getTimeType() != null && taskTime.getTimeType().equals(COMPLETED))) {
                        iv_bullet.setVisibility(View.GONE);
                        rl_animate.setVisibility(View.VISIBLE);
                    }
                }
                i++;
                mainDateContainer.addView(v);
            }
        }
    }

    /**
     * All map wiring happens inside the ready callback, so googleMap, clusterManager and the map
     * button listeners do not exist until it runs.
     */
    private void initializeMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap attendanceMap) {
                googleMap = attendanceMap;
                // Clears old marker links and arms paddingCall, so the first clustered draw after
                // the map is ready frames the tasks.
                markerMap.clear();
                paddingCall = true;
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);

                if (activity.customerShowTraffic()) {
                    googleMap.setTrafficEnabled(true);
                }
                googleMap.setPadding(20, 40, 20, 20);

                // Toggles between the two marker modes based on the parent's current clusterMap
                // flag. Each draw method then stores the new mode back into that flag. Without a
                // parent the button does nothing.
                rl_switch_map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (empTaskFragment != null) {
                            if (empTaskFragment.clusterMap) {
                                simpleMapView(taskLists);
                                iv_switch_markers.setImageDrawable(getResources().getDrawable(R.drawable.cluster_selected));
                            } else {
                                clusterMapView(taskLists);
                                iv_switch_markers.setImageDrawable(getResources().getDrawable(R.drawable.cluster_unselected));
                            }
                        }
                    }
                });

                // Switches between satellite and normal map types, and flips the button's tint and
                // background to match.
                iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (googleMap != null) {
                            if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                iv_satellite.setColorFilter(Color.WHITE);
                                iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                            } else {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                iv_satellite.setColorFilter(Color.BLACK);
                                iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                            }
                        }
                    }
                });

                // With a single task shown, it zooms to its position at level 15. Otherwise it
                // fits the stored bounds with padding equal to 10% of the screen width; example:
                // width 1080 px gives 108 px. Nothing moves while the needed value is null.
                rl_loc_zoom_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (singleAssetVisible) {
                            if (latLng != null) {
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                                googleMap.moveCamera(cu);
                            }
                        } else {
                            if (bounds != null) {
                                int zoom = 10;
                                int distance = ((getResources().getDisplayMetrics().widthPixels * zoom) / 100);
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, distance);
                                googleMap.moveCamera(cameraUpdate);
                            }
                        }
                    }
                });

                // Opens the task dialog for the marker's task, but only when the marker is linked
                // to a task that has an id.
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        TaskList taskList = markerMap.get(marker);
                        if (taskList != null && taskList.getId() != null) {
                            marker.hideInfoWindow();
                            activity.showCreateTaskDialog(taskList);
                        }
                    }
                });
                // The cluster manager becomes the camera and marker click listener, so it can
                // recluster on camera moves and handle marker taps. It must exist before
                // VehicleMapRenderer is built, because the renderer's constructor passes it to its
                // parent class.
                clusterManager = new ClusterManager<TaskClusterView>(activity, googleMap);
                clusterManager.setRenderer(new VehicleMapRenderer());
                googleMap.setOnCameraChangeListener(clusterManager);
                googleMap.setOnMarkerClickListener(clusterManager);
                clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<TaskClusterView>() {
                    @Override
                    public boolean onClusterClick(Cluster<TaskClusterView> cluster) {
                        LatLngBounds.Builder builder = LatLngBounds.builder();
                        for (ClusterItem item : cluster.getItems()) {
                            builder.include(item.getPosition());
                        }

                        final LatLngBounds bounds = builder.build();

                        try {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        return true;
                    }
                });
            }
        });
    }

    /**
     * Custom icons for clustered tasks: a tinted badge with the item count for clusters, and the
     * task marker image for single items.
     */
    private class VehicleMapRenderer extends DefaultClusterRenderer<TaskClusterView> {
        /**
         * The cluster generator's content view is set once in the constructor and only its text
         * and tint change per cluster. The item generator gets a newly inflated view for every
         * item.
         */
        private final IconGenerator mClusterIconGenerator = new IconGenerator(activity);
        private final IconGenerator mItemIconGenerator = new IconGenerator(activity);
        private FontTextView amu_text;
        private ImageView iv_bg;

        public VehicleMapRenderer() {
            super(activity, googleMap, clusterManager);
            View multiProfile = LayoutInflater.from(activity).inflate(R.layout.cluster_view_item, null);
            iv_bg = multiProfile.findViewById(R.id.iv_bg);
            amu_text = multiProfile.findViewById(R.id.amu_text);
            mClusterIconGenerator.setContentView(multiProfile);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void onBeforeClusterItemRendered(TaskClusterView taskClusterView, MarkerOptions markerOptions) {
            // Custom item icons are built only while the fragment is attached. Otherwise the
            // marker keeps the renderer's default icon.
            if (EmpTaskListFragment.this.isAdded() && activity != null) {
                View customViewForSlider = LayoutInflater.from(activity).inflate(R.layout.custom_marker, null);
                FontTextView tv_veh_number = customViewForSlider.findViewById(R.id.tv_veh_number);
                ImageView imageView = customViewForSlider.findViewById(R.id.iv_marker);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.task_marker));
                tv_veh_number.setVisibility(View.GONE);
                mItemIconGenerator.setContentView(customViewForSlider);
                mItemIconGenerator.setBackground(null);
                Bitmap icon = mItemIconGenerator.makeIcon();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
            }
        }


        @Override
        protected void onClusterItemRendered(TaskClusterView clusterItem, final Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // Links the rendered marker to its task, so info windows and info-window clicks work
            // for unclustered items too.
            markerMap.put(marker, clusterItem.getTaskList());
        }


        @Override
        protected void onBeforeClusterRendered(Cluster<TaskClusterView> cluster, MarkerOptions markerOptions) {
            // The cluster badge is tinted with the theme colour, and the header title colour is
            // used for the count text shown in it.
            mClusterIconGenerator.setBackground(null);
            if (app.getConfig().getUi().isBg()) {
                iv_bg.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                iv_bg.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            amu_text.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));
            amu_text.setText("" + cluster.getSize());
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() > 1;
        }
    }

    /**
     * Redraws the map with clustered markers, placing only tasks that have both coordinates.
     * Example: 3 tasks of which 2 have coordinates add 2 items and build bounds from those 2. The
     * parent's clusterMap is set true even when nothing was drawn.
     */
    private void clusterMapView(List<TaskList> tasks) {
        if (isAvailable() && googleMap != null) {
            googleMap.clear();
            clusterManager.clearItems();
            markerMap.clear();
            if (tasks != null && tasks.size() > 0) {
                LatLngBounds.Builder builder;
                // The single-task path depends on the list size, not on placed markers. A lone
                // task without coordinates leaves latLng null, so neither the camera move nor the
                // zoom-out button acts.
                if (tasks.size() == 1) {
                    singleAssetVisible = true;
                    latLng = null;
                    for (TaskList task : tasks) {
                        if (task.getPlace() != null && task.getPlace().getLat() != null &&
                                task.getPlace().getLng() != null) {
                            latLng = new LatLng(task.getPlace().getLat(), task.getPlace().getLng());
                            clusterManager.addItem(new TaskClusterView(task));
                        }
                    }
                    googleMap.setInfoWindowAdapter(this);
                    if (paddingCall && latLng != null) {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                        googleMap.animateCamera(cu);
                        paddingCall = false;
                    }
                    // Triggers the renderer, which creates the markers and fills markerMap.
                    clusterManager.cluster();
                } else {
                    singleAssetVisible = false;
                    int vehicleCounts = 0;
                    builder = new LatLngBounds.Builder();
                    for (TaskList task : tasks) {
                        if (task.getPlace() != null && task.getPlace().getLat() != null &&
                                task.getPlace().getLng() != null) {
                            latLng = new LatLng(task.getPlace().getLat(), task.getPlace().getLng());
                            clusterManager.addItem(new TaskClusterView(task));
                            builder.include(latLng);
                            vehicleCounts++;
                        }
                    }
                    googleMap.setInfoWindowAdapter(this);
                    if (vehicleCounts > 0) {
                        bounds = builder.build();
                    }
                    // Fits the camera to the screen size with 10% width padding, but only on the
                    // first draw after the map became ready.
                    if (paddingCall) {
                        if (vehicleCounts > 0) {
                            int zoom = 10;
                            int distance = ((getResources().getDisplayMetrics().widthPixels * zoom) / 100);
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, distance);
                            googleMap.moveCamera(cameraUpdate);
                            paddingCall = false;
                        }
                    }
                    clusterManager.cluster();
                }
            }
            if (empTaskFragment != null) {
                empTaskFragment.clusterMap = true;
            }
        }
    }

    /**
     * Redraws the map with one plain marker per task that has coordinates, linked in markerMap.
     * Unlike the clustered view, it fits the camera to the bounds on every draw. It ends by
     * setting the parent's clusterMap to false.
     */
    private void simpleMapView(List<TaskList> tasks) {
        if (isAvailable()) {
            if (googleMap != null) {
                LatLngBounds.Builder builder;
                clusterManager.clearItems();
                markerMap.clear();
                googleMap.clear();

                if (tasks != null && tasks.size() > 0) {
                    builder = new LatLngBounds.Builder();
                    int vehicleCounts = 0;
                    for (TaskList task : tasks) {
                        if (task.getPlace() != null && task.getPlace().getLat() != null && task.getPlace().getLng() != null) {
                            latLng = new LatLng(task.getPlace().getLat(), task.getPlace().getLng());
                            Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.task_marker)));
                            builder.include(latLng);
                            markerMap.put(marker, task);
                            googleMap.setInfoWindowAdapter(this);
                            vehicleCounts++;
                        }
                    }
                    if (vehicleCounts > 0) {
                        bounds = builder.build();
                        int zoom = 10;
                        int distance = ((getResources().getDisplayMetrics().widthPixels * zoom) / 100);
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, distance);
                        googleMap.moveCamera(cameraUpdate);
                    }
                }
            }

            if (empTaskFragment != null) {
                empTaskFragment.clusterMap = false;
            }
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return prepareInfoView(marker);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Shows title, form title, status, place address and employee name in the vehicle_map_item
     * layout. It returns null for a marker with no linked task or no place, and the map then uses
     * its default contents.
     */
    private View prepareInfoView(Marker marker) {
        View infoView = null;
        TaskList taskList = markerMap.get(marker);
        if (taskList != null && taskList.getPlace() != null) {
            infoView = LayoutInflater.from(getActivity()).inflate(R.layout.vehicle_map_item, null);
            FontBoldTextView carTitle = infoView.findViewById(R.id.car_title);
            FontTextView carNumber = infoView.findViewById(R.id.car_number);
            FontTextView lastSyncedDate = infoView.findViewById(R.id.device_last_sync);
            FontTextView status = infoView.findViewById(R.id.device_status);
            FontTextView tv_speed = infoView.findViewById(R.id.tv_speed);
            ImageView priorityCircle = infoView.findViewById(R.id.device_status_circle);
            ImageView iv_engine = infoView.findViewById(R.id.iv_engine);
            iv_engine.setVisibility(View.GONE);
            carTitle.setText(taskList.getTitle());
            carNumber.setText(taskList.getFormTitle());
            status.setText(taskList.getStatus());
            lastSyncedDate.setText(taskList.getPlace().getAddress());
            if (taskList.getPriorityColor() != null) {
                priorityCircle.setColorFilter(Color.parseColor(taskList.getPriorityColor()));
            }
            priorityCircle.setVisibility(View.VISIBLE);
            tv_speed.setText(taskList.getEmpName());
            priorityCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (taskList.getPriority() != null) {
                        AndroidUtils.popUpWindow(v, taskList.getPriority(), activity, app, 0);
                    }

                }
            });
            lastSyncedDate.setMaxLines(2);
        }
        return infoView;
    }


    @Override
    public Object getEntity(int pos) {
        return null;
    }
}
