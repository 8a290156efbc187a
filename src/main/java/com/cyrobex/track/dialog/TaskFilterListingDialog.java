/*
 * Shows a full-screen pick list of task types, places or customers (selectType 0, 1 or 2). The
 * list is loaded page by page from the server, and Apply returns the ticked items through
 * OnEmpFilterData. onCreate picks the header and adapter and starts page 0. Search, reset and
 * pull-to-refresh all go through searchAPICall, which clears the list and calls process. process
 * sends the request with this dialog as the APICallBack; onResponse replaces the list on page 0 or
 * appends later pages, and onScroll asks for the next page once the last row is visible. Ticks are
 * stored on the model objects themselves.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnEmpFilterData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.OrderFormOpResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.response.TaskTypeResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll listener for paging and as the APICallBack for every request it makes.
 * Responses come back tagged with the same requestType (0, 1, 2) that selectType uses.
 */
public class TaskFilterListingDialog extends Dialog implements AbsListView.OnScrollListener, APICallBack
{
	/**
	 * The constructor's context, cast; used for resources, the layout inflater, locale strings and
	 * the input method service.
	 */
	private BaseActivity baseActivity;
	/**
	 * Same object as this, kept so anonymous listeners and API calls can pass the dialog itself.
	 */
	private TaskFilterListingDialog instance;
	private SwipeRefreshLayout swipe_refresh_layout;
	private ProgressBar progressbar;
	private View error_layout;
	private TextView error_message;
	/**
	 * Rows shown for selectType 0, filled only by onResponse. The constructor's list of the same
	 * name feeds excludeTaskId instead and never reaches this field.
	 */
	private List<FormType> formTypeList = new ArrayList<>();
	/**
	 * Rows shown for selectType 1 and 2. After each page, places and customers the caller passed
	 * in as selected are removed from these lists, so they never appear as rows.
	 */
	private List<Place> places = new ArrayList<>();
	private List<OrderFormOp> customers = new ArrayList<>();
	private PlaceListAdaptor placeListAdaptor;
	private CustomerListAdaptor customerListAdaptor;
	/**
	 * Last text seen in the search box, sent with every request. It becomes an empty string when
	 * the box is emptied and null after reset.
	 */
	private String searchQuery = null;
	public static final String SERVICE = "SERVICE";
	private TrackApplication application;
	/**
	 * selectType picks the list: 0 task types, 1 places, 2 customers. pn is the zero-based page
	 * index sent to the server.
	 */
	private int selectType, pn = 0;
	/**
	 * loading is set true in process and false in onResponse, so onScroll cannot start a second
	 * page request while one is in flight. hasNext carries the server's isHm flag from the last
	 * page.
	 */
	private boolean loading = true, hasNext = false;
	/**
	 * Page size passed to each request.
	 */
	private int total = 20;
	private OnEmpFilterData onEmpFilterData;
	private TaskTypeListAdaptor taskTypeListAdaptor;
	/**
	 * Ids of the form types handed to the constructor, sent with each task-type request as the
	 * exclude list.
	 */
	private List<String> excludeTaskId;
	private String formTypeKey = null;
	/**
	 * Places handed in by the caller, keyed by id in their original order. Only entries still
	 * marked selected are matched against fetched rows.
	 */
	private LinkedHashMap<String, Place> placeMap;
	/**
	 * Same role as placeMap, for customers.
	 */
	private LinkedHashMap<String, OrderFormOp> customerMap;

	/**
	 * context must be a BaseActivity, or the cast below throws ClassCastException.
	 */
	public TaskFilterListingDialog(Context context, int selectType, OnEmpFilterData onEmpFilterData, List<FormType> formTypeList, List<Place> places, List<OrderFormOp> customers, String formTypeKey)
	{
		super(context, R.style.full_screen_dialog);
		baseActivity = (BaseActivity) context;
		getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
		// The window feature and soft-input mode are set here because requestFeature must run
		// before setContentView, which happens in onCreate. ADJUST_RESIZE lets the list shrink
		// above the keyboard.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		application = (TrackApplication)baseActivity.getApplication();
		instance = this;
		this.selectType = selectType;
		this.onEmpFilterData = onEmpFilterData;
		this.formTypeKey = formTypeKey;
		excludeTaskId = new ArrayList<>();
		// The parameter shadows the field. Example: a caller passing types with ids A and B gets
		// task-type requests that exclude [A, B], while the field list starts empty.
		for(FormType ft: formTypeList)
			excludeTaskId.add(ft.getId());
		placeMap = new LinkedHashMap<>();
		// A repeated id replaces the earlier place but keeps the first one's position in the map.
		for(Place place: places)
			placeMap.put(place.getId(), place);
		customerMap = new LinkedHashMap<>();
		for(OrderFormOp customer: customers)
			customerMap.put(customer.getId(), customer);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.dialog_task_list_filter);
		// The window is stretched to full size only after the content is set.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FontLightTextView tv_header_title = (FontLightTextView) findViewById(R.id.tv_header_title);
		FontLightTextView tv_clear = (FontLightTextView) findViewById(R.id.tv_clear);
		View view_sp = findViewById(R.id.view_sp);
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
		progressbar = findViewById(R.id.progressbar);
		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		final ListView lv_listing = (ListView) findViewById(R.id.lv_listing);
		// Pull-to-refresh reloads page 0 with the current search text; onResponse stops the
		// spinner.
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				searchAPICall();
			}
		});
		final ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setVisibility(View.VISIBLE);
		final RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		final FontEditTextView et_ast_gr_search = (FontEditTextView) findViewById(R.id.et_ast_gr_search);
		final ImageView reset = (ImageView) findViewById(R.id.reset);
		final ImageView search = (ImageView) findViewById(R.id.search);
		et_ast_gr_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		final ImageView iv_back_btn = findViewById(R.id.iv_back_btn);
		iv_back_btn.setColorFilter(Color.BLACK);
		findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		// Each branch creates only its own adapter, so the other two adapter fields stay null.
		// Code that touches an adapter must stay inside the matching selectType branch.
		if(selectType == 0)
		{
			// formTypeKey SERVICE changes only the header text here.
			if(formTypeKey != null && formTypeKey.equals(SERVICE))
				tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_types)));
			else
				tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_type)));
			taskTypeListAdaptor = new TaskTypeListAdaptor();
			lv_listing.setAdapter(taskTypeListAdaptor);
			getTaskType();
		}
		else if(selectType == 1)
		{
			tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_name)));
			placeListAdaptor = new PlaceListAdaptor();
			lv_listing.setAdapter(placeListAdaptor);
			getPlaces();
		}
		else if(selectType == 2)
		{
			tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_emp_customer)));
			customerListAdaptor = new CustomerListAdaptor();
			lv_listing.setAdapter(customerListAdaptor);
			getCustomers();
		}
		lv_listing.setOnScrollListener(instance);
		// The toggle only shows or hides the search row; it does not clear the query or reload.
		iv_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view5)
			{
				if(rl_search.getVisibility() == View.VISIBLE)
				{
					rl_search.setVisibility(View.GONE);
				}
				else
				{
					rl_search.setVisibility(View.VISIBLE);
				}
			}
		});
		// Apply gathers ticked rows from all three lists, and the lists not loaded for this
		// selectType reach the listener empty. Rows removed after matching the caller's earlier
		// picks are not in these lists, so they are not returned. With no listener, nothing is
		// sent and the dialog stays open.
		findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				List<FormType> formTypes = new ArrayList<>();
				for(FormType ft: formTypeList)
				{
					if(ft.isSelected())
						formTypes.add(ft);
				}
				List<Place> placeItems = new ArrayList<>();
				for(Place place: places)
				{
					if(place.isSelected())
						placeItems.add(place);
				}
				List<OrderFormOp> customerItems = new ArrayList<>();
				for(OrderFormOp customer: customers)
				{
					if(customer.isSelected())
						customerItems.add(customer);
				}
				if(onEmpFilterData != null)
				{
					onEmpFilterData.getFormData(formTypes, placeItems, customerItems, null);
					dismiss();
				}
			}
		});
		// Clear unticks only the list for the current selectType and keeps the dialog open. It
		// does not call the listener.
		findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(selectType == 0)
				{
					if(!formTypeList.isEmpty())
					{
						for(FormType ft: formTypeList)
							ft.setSelected(false);
					}
					taskTypeListAdaptor.notifyDataSetChanged();
				}
				else if(selectType == 1)
				{
					if(!places.isEmpty())
					{
						for(Place p: places)
							p.setSelected(false);
					}
					placeListAdaptor.notifyDataSetChanged();
				}
				else if(selectType == 2)
				{
					if(!customers.isEmpty())
					{
						for(OrderFormOp op: customers)
							op.setSelected(false);
					}
					customerListAdaptor.notifyDataSetChanged();
				}
			}
		});
        // Typing only records the query. Nothing is fetched until search, the keyboard's search
        // action or a refresh.
        et_ast_gr_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
            {
                searchQuery = cs.toString();
                // Emptying the box hides reset but does not reload. The old results stay until a
                // search runs with the empty query.
                if (searchQuery.length() == 0) {
                    reset.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Search reloads page 0 with the current query, then shows reset only if there is text.
        search.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                searchAPICall();
                if(searchQuery != null && searchQuery.length() > 0)
                    reset.setVisibility(View.VISIBLE);
                hideKeypad(et_ast_gr_search);
            }
        });

        reset.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                // setText fires onTextChanged, which stores an empty string; the next line then
                // replaces it with null.
                et_ast_gr_search.setText("");
                searchQuery = null;
               searchAPICall();
                reset.setVisibility(View.GONE);
            }
        });

        // Only IME_ACTION_SEARCH is consumed. Other actions return false so their default handling
        // goes on.
        et_ast_gr_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAPICall();
                    if(searchQuery != null && searchQuery.length() > 0)
                        reset.setVisibility(View.VISIBLE);
                    hideKeypad(et_ast_gr_search);
                    return true;
                }
                return false;
            }
        });
	}

	/**
	 * Does nothing if the input method service is unavailable.
	 */
	private void hideKeypad(FontEditTextView editText)
	{
		InputMethodManager imm =(InputMethodManager)baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Single entry point for reloading from page 0. Values other than 0, 1 and 2 do nothing.
	 */
	private void searchAPICall()
	{
		if(selectType == 0)
			getTaskType();
		else if(selectType == 1)
			getPlaces();
		else if(selectType == 2)
			getCustomers();
	}
	/**
	 * Only onResponse shows this layout. The get methods hide it again before each first-page
	 * load.
	 */
	private void showError(String text)
	{
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(text);
	}

	/**
	 * Resets to page 0 and clears the rows before the request, so stale rows and any error message
	 * vanish while it loads. The adapter must already exist, which onCreate ensures by creating it
	 * before the first call.
	 */
	private void getTaskType()
	{
		if(isAvailable())
		{
			pn = 0;
			formTypeList.clear();
			taskTypeListAdaptor.notifyDataSetChanged();
			error_layout.setVisibility(View.GONE);
			process(0);
		}
	}
	/**
	 * Same reset-then-load sequence, for places.
	 */
	private void getPlaces()
	{
		if(isAvailable())
		{
			pn = 0;
			places.clear();
			placeListAdaptor.notifyDataSetChanged();
			error_layout.setVisibility(View.GONE);
			process(1);
		}
	}
	/**
	 * Same reset-then-load sequence, for customers.
	 */
	private void getCustomers()
	{
		if(isAvailable())
		{
			pn = 0;
			customers.clear();
			customerListAdaptor.notifyDataSetChanged();
			error_layout.setVisibility(View.GONE);
			process(2);
		}
	}

	/**
	 * Runs for every request made by process. The spinner and loading are cleared first, even on
	 * failure, so a later scroll can retry.
	 */
	@Override
	public void onResponse(final GenericResponse response, final APIError error, int requestType) 
	{
		progressbar.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		loading = false;
		switch (requestType) 
		{
			case 0:
			{
				// pn == 0 means a fresh load, so the list is replaced rather than appended to.
				if(pn == 0)
				{
					// On failure the list stays as getTaskType cleared it, and this method sets no
					// error text.
					boolean success = Utils.handleResponse(instance, error, response, baseActivity, requestType);
					if (success)
					{
						TaskTypeResponse taskTypeResponse = (TaskTypeResponse) response;
						formTypeList.clear();
						formTypeList.addAll(taskTypeResponse.getData());
						hasNext = taskTypeResponse.isHm();
						// Message precedence: the response's ed text if present, otherwise the
						// localized no-type text.
						if(formTypeList.isEmpty())
						{
							String msg = response.getEd();
							if(!Utils.isNotEmpty(msg))
								msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_type_found));
							showError(msg);
						}
						taskTypeListAdaptor.notifyDataSetChanged();
					}
				}
				else
				{
					boolean success = Utils.handleResponse(instance, error, response, baseActivity, false, requestType);
					if(success)
					{
						TaskTypeResponse taskTypeResponse = (TaskTypeResponse) response;
						// An empty later page adds no rows, but hasNext still takes its value.
						if(!taskTypeResponse.getData().isEmpty())
						{
							formTypeList.addAll(taskTypeResponse.getData());
							taskTypeListAdaptor.notifyDataSetChanged();
						}
						hasNext = taskTypeResponse.isHm();
					}
					else
					{
						// Rolls pn back so the next scroll to the bottom asks for the same page
						// again. Example: page 2 fails, pn becomes 1, and the next scroll raises
						// it to 2 again.
						pn--;
					}
				}
				break;
			}
			case 1:
			{
				if(pn == 0)
				{
					boolean success = Utils.handleResponse(instance, error, response, baseActivity, requestType);
					if (success) 
					{
						PlacesResponse placesResponse = (PlacesResponse) response;
						places.clear();
						places.addAll(placesResponse.getData());
						hasNext = placesResponse.isHm();
						// Rows that match a place the caller passed as selected are ticked,
						// collected, then removed. Example: the caller passed place P selected and
						// this page returns P and Q; P is ticked and removed, and only Q is shown.
						List<Place> temp = new ArrayList<>();
						if(placeMap != null && placeMap.size() > 0)
						{
							for(Map.Entry<String, Place> entry: placeMap.entrySet())
							{
								Place place = entry.getValue();
								if(place != null && place.isSelected() && !places.isEmpty())
								{
									for(Place p: places)
									{
										if(place.getId().equals(p.getId()))
										{
											p.setSelected(true);
											temp.add(p);
										}
									}
								}
							}
							places.removeAll(temp);
						}
						// Checked after removal, so a page holding only the caller's selected
						// places shows the no-place message.
						if(places.isEmpty())
						{
							String msg = response.getEd();
							if(!Utils.isNotEmpty(msg))
								msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_place_found));
							showError(msg);
						}
						placeListAdaptor.notifyDataSetChanged();
					}
				}
				else
				{
					boolean success = Utils.handleResponse(instance, error, response, baseActivity, false, requestType);
					if(success)
					{
						PlacesResponse placesResponse = (PlacesResponse) response;
						// Unlike page 0, an empty later page skips the matching and removal.
						if(!placesResponse.getData().isEmpty())
						{
							places.addAll(placesResponse.getData());
							List<Place> temp = new ArrayList<>();
							// Matches against the whole list, earlier pages included. Earlier
							// matches were already removed, so only new rows can match.
							if(placeMap != null && placeMap.size() > 0)
							{
								for(Map.Entry<String, Place> entry: placeMap.entrySet())
								{
									Place place = entry.getValue();
									if(place != null && place.isSelected() && !places.isEmpty())
									{
										for(Place p: places)
										{
											if(place.getId().equals(p.getId()))
											{
												p.setSelected(true);
												temp.add(p);
											}
										}
									}
								}
								places.removeAll(temp);
							}
							placeListAdaptor.notifyDataSetChanged();
						}
						hasNext = placesResponse.isHm();
					}
					else
					{
						pn--;
					}
				}
				break;
			}
			case 2:
			{
				if(pn == 0)
				{
					boolean success = Utils.handleResponse(instance, error, response, baseActivity, requestType);
					if (success) 
					{
						OrderFormOpResponse customerResponse = (OrderFormOpResponse) response;
						customers.clear();
						customers.addAll(customerResponse.getData());
						hasNext = customerResponse.isHm();
						// Same tick-and-remove matching as for places, keyed by customer id.
						List<OrderFormOp> temp = new ArrayList<>();
						if(customerMap != null && customerMap.size() > 0)
						{
							for(Map.Entry<String, OrderFormOp> entry: customerMap.entrySet())
							{
								OrderFormOp customer = entry.getValue();
								if(customer != null && customer.isSelected() && !customerMap.isEmpty())
								{
									for(OrderFormOp p: customers)
									{
										if(customer.getId().equals(p.getId()))
										{
											p.setSelected(true);
											temp.add(p);
										}
									}
								}
							}
							customers.removeAll(temp);
						}
						// As with places, checked after removal.
						if(customers.isEmpty())
						{
							String msg = response.getEd();
							if(!Utils.isNotEmpty(msg))
								msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_customers_found));
							showError(msg);
						}
						customerListAdaptor.notifyDataSetChanged();
					}
				}
				else
				{
					boolean success = Utils.handleResponse(instance, error, response, baseActivity, false, requestType);
					if(success)
					{
						OrderFormOpResponse customerResponse = (OrderFormOpResponse) response;
						// An empty later page leaves customers unchanged but still updates hasNext
						// below.
						if(!customerResponse.getData().isEmpty())
						{
							customers.addAll(customerResponse.getData());
							List<OrderFormOp> temp = new ArrayList<>();
							if(customerMap != null && customerMap.size() > 0)
							{
								for(Map.Entry<String, OrderFormOp> entry: customerMap.entrySet())
								{
									OrderFormOp customer = entry.getValue();
									if(customer != null && customer.isSelected() && !customerMap.isEmpty())
									{
										for(OrderFormOp p: customers)
										{
											if(customer.getId().equals(p.getId()))
											{
												p.setSelected(true);
												temp.add(p);
											}
										}
									}
								}
								customers.removeAll(temp);
							}
							customerListAdaptor.notifyDataSetChanged();
						}
						hasNext = customerResponse.isHm();
					}
					else
					{
						pn--;
					}
				}
				break;
			}
		}
	}
	@Override
	public Object getEntity(int requestType)
	{
		return null;
	}
	@Override
	public void onLogOut(int requestType) 
	{
		
	}
	/**
	 * Sets loading before the request so onScroll cannot send a duplicate. pn and searchQuery are
	 * read at call time, so callers must set pn first.
	 */
	@Override
	public void process(int requestType)
	{
		loading = true;
		progressbar.setVisibility(View.VISIBLE);
		switch (requestType)
		{
            // Task types are requested in both PUBLISHED and UNPUBLISHED states, minus
            // excludeTaskId, filtered by formTypeKey and searchQuery.
            case 0: {
                List<String> statusList = new ArrayList<>();
                statusList.add("PUBLISHED");
                statusList.add("UNPUBLISHED");
                TrackAPIManager.getInstance().empFormList(instance, application.getCurrentUser(), pn, total, false, requestType, formTypeKey, statusList, excludeTaskId, searchQuery, false, null);
                break;
            }
            case 1:
				// The place endpoint comes from the app config's urls map under the key
				// place/list.
				TrackAPIManager.getInstance().placeList(instance, application.getConfig().getUrls().get("place/list"), application.getCurrentUser(), pn, total, false, searchQuery, requestType);
				break;
			case 2:
				TrackAPIManager.getInstance().customerSearchListV2(instance, application.getCurrentUser(), pn, total, searchQuery, requestType);
				break;
		}
	}
	/**
	 * Always true, so the get methods never skip a load.
	 */
	@Override
	public boolean isAvailable()
	{
		return true;
	}
	@Override
	public void onNetworkErrorClose()
	{
		
	}
	@Override
	public void onRequestTimeOut()
	{
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}
	
	/**
	 * Loads the next page when the last row is visible and the previous response said more exist.
	 * Example: 20 rows, first visible 12, 8 visible; 20 <= 20, so pn goes from 0 to 1 and process
	 * runs.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		if(selectType == 0)
		{
			// formTypeList.size() > 0 stops paging on an empty first page, and hasNext false stops
			// it after the last page.
			if(!loading && totalItemCount != 2 && formTypeList.size() > 0 &&  hasNext && totalItemCount > 0)
			{
				if (totalItemCount <= (firstVisibleItem + visibleItemCount)) 
				{
					if(total == 20)
					{
						progressbar.setVisibility(View.VISIBLE);
						loading = true;
						pn++;
						process(0);
					}
					else
					{
						progressbar.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(selectType != 1 && formTypeKey != null && formTypeKey.equals(SERVICE))
		{
			// This branch and the final one both page customers under the same conditions, so
			// formTypeKey does not change the outcome here.
			if(!loading && totalItemCount != 2 && customers.size() > 0 &&  hasNext && totalItemCount > 0)
			{
				if (totalItemCount <= (firstVisibleItem + visibleItemCount))
				{
					if(total == 20)
					{
						progressbar.setVisibility(View.VISIBLE);
						loading = true;
						pn++;
						process(2);
					}
					else
					{
						progressbar.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(selectType == 1)
		{
			// Uses the place list size, which excludes rows matched to the caller's picks. A first
			// page made only of those rows therefore stops paging.
			if(!loading && totalItemCount != 2 && places.size() > 0 &&  hasNext && totalItemCount > 0)
			{
				if (totalItemCount <= (firstVisibleItem + visibleItemCount)) 
				{
					if(total == 20)
					{
						progressbar.setVisibility(View.VISIBLE);
						loading = true;
						pn++;
						process(1);
					}
					else
					{
						progressbar.setVisibility(View.GONE);
					}
				}
			}
		}
		else
		{
			if(!loading && totalItemCount != 2 && customers.size() > 0 &&  hasNext && totalItemCount > 0)
			{
				if (totalItemCount <= (firstVisibleItem + visibleItemCount)) 
				{
					if(total == 20)
					{
						progressbar.setVisibility(View.VISIBLE);
						loading = true;
						pn++;
						process(2);
					}
					else
					{
						progressbar.setVisibility(View.GONE);
					}
				}
			}
		}
	}

    /**
     * Rows for task types. A single holder field is rebound in each getView and stored in the row
     * view's tag for reuse.
     */
    public class TaskTypeListAdaptor extends BaseAdapter
	{
        class InfoHolder
        {
            RelativeLayout container;
            FontTextView title;
            ImageView selectedIcon;
        }
        /**
         * Overwritten on every getView call; it only carries the holder of the row being bound.
         */
        InfoHolder holder = new InfoHolder();
        public int getCount()
        {
            return formTypeList.size();
        }

        public FormType getItem(int position)
        {
            return formTypeList.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final FormType item = getItem(position);
            // A row is inflated only when no recycled view is given. Later calls reuse the holder
            // stored in the view's tag.
            if(convertView == null)
            {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                holder = new InfoHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                holder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            }
            else
            {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.title.setText(item.getTitle());
            // The icon is set on every bind so a recycled row does not keep the previous item's
            // tick.
            if(item.isSelected())
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            else 
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            // The listener is replaced on each bind so it always toggles the item now in this row.
            // notifyDataSetChanged then redraws the icon.
            holder.container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(!item.isSelected())
						item.setSelected(true);
					else
						item.setSelected(false);
					notifyDataSetChanged();
				}
			});
            return convertView;
        }
    }

    /**
     * Same pattern as TaskTypeListAdaptor, for places, titled by getTitle.
     */
    public class PlaceListAdaptor extends BaseAdapter
    {
        class InfoHolder
        {
            RelativeLayout container;
            FontTextView title;
            ImageView selectedIcon;
        }
        InfoHolder holder = new InfoHolder();
        public int getCount()
        {
            return places.size();
        }
        public Place getItem(int position)
        {
            return places.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final Place item = getItem(position);
            if(convertView == null)
            {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                holder = new InfoHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                holder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            }
            else
            {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.title.setText(item.getTitle());
            if(item.isSelected())
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            else 
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            holder.container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(!item.isSelected())
						item.setSelected(true);
					else
						item.setSelected(false);
					notifyDataSetChanged();
				}
			});
            return convertView;
        }
    }

    /**
     * Same pattern, for customers, titled by getName.
     */
    public class CustomerListAdaptor extends BaseAdapter
    {
        class InfoHolder
        {
            RelativeLayout container;
            FontTextView title;
            ImageView selectedIcon;
        }
        InfoHolder holder = new InfoHolder();
        public int getCount()
        {
            return customers.size();
        }
        public OrderFormOp getItem(int position)
        {
            return customers.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final OrderFormOp item = getItem(position);
            if(convertView == null)
            {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                holder = new InfoHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                holder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            }
            else
            {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.title.setText(item.getName());
            if(item.isSelected())
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            else 
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            // Toggling changes the OrderFormOp held in customers, which is what Apply reads.
            holder.container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(!item.isSelected())
						item.setSelected(true);
					else
						item.setSelected(false);
					notifyDataSetChanged();
				}
			});
            return convertView;
        }		
    }
}
