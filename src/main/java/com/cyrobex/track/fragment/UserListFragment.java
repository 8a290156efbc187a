/*
 * Shows a paged list of users: the general user list, or, when empCustId is set, the users tied to
 * that customer, with search, pull-to-refresh and delete. getUser resets to page zero, clears the
 * rows and calls process, which sends the request; onResponse then replaces the rows on page zero
 * or appends them on later pages. onScroll asks for the next page once the last row is visible,
 * gated by the loading and hasNext flags that process and onResponse set. Fetch type 0 or 2,
 * chosen from empCustId, picks the request, and type 1 is a delete that reloads the list when
 * handled.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.Pagination;
import com.cyrobex.track.model.UserResponse;
import com.cyrobex.track.request.CustUserListRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A non-default constructor carries empCustId; it is also kept in the arguments, which init reads
 * back when the framework recreates the fragment through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class UserListFragment extends GenericFragment implements AbsListView.OnScrollListener,APICallBack {

	/**
	 * Holds this fragment so listeners and API calls can pass it as scroll listener and
	 * APICallBack; set in init, so init must run before buildViews and process.
	 */
	private UserListFragment instance;
	private ListView lv_User;
	private UserListAdaptor userListAdaptor;
	/**
	 * Zero-based page number; getUser resets it to 0, onScroll raises it, and a failed later page
	 * lowers it again.
	 */
	private int pn = 0;
	/**
	 * Page size sent with each request, directly to userList and through the Pagination built in
	 * updatePagination.
	 */
	private int total = 20;
	/**
	 * True while a request is out, which blocks onScroll; process sets it and onResponse clears it
	 * after a type 0 or 2 reply.
	 */
	private boolean loading = true;
	private boolean hasNext = false;
	private ProgressBar progressBar;
	/**
	 * Rows read by the adapter; a first-page reply replaces this reference with the reply's list,
	 * and later pages add to it.
	 */
	private List<UserResponse> userResponseList = new ArrayList<UserResponse>();
	private View error_layout;
	private TextView error_message;
	private RelativeLayout rl_search;
	private SwipeRefreshLayout swipe_refresh_layout;
	/**
	 * Set by the swipe listener, cleared by refreshFragment; when true, onResponse skips the entry
	 * animation.
	 */
	private boolean isFromPullToRefresh;
	/**
	 * Body of the customer-users request (type 2), rebuilt by updatePagination for every page.
	 */
	private CustUserListRequest custUserListRequest;
	/**
	 * Kept in step with the field by the TextWatcher and cleared by onPause and reset; only the
	 * type 0 request sends it.
	 */
	private String searchQuery = null;
	private EditText et_ast_gr_search;
	/**
	 * When null the general list is shown with search and delete; otherwise that customer's users
	 * are listed.
	 */
	private String empCustId = null;

	public UserListFragment() {

	}


	public UserListFragment(String empCustId) {
		this.empCustId = empCustId;
		Bundle args = new Bundle();
		args.putString("empCustId", empCustId);
		setArguments(args);
	}

	public static Fragment newInstance(String empCustId) {
		return new UserListFragment(empCustId);
	}

	@Override
	protected void refreshFragment() {
		// An outside refresh counts as non-pull, so the first page replays the entry animation.
		isFromPullToRefresh = false;
		getUser();
	}
	/**
	 * Only reveals the error view; getUser hides it again before the next request.
	 */
	private void showError(String err) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(err);
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout's own layout parameters are not applied
		// against the container.
		rootView = inflater.inflate(R.layout.fragment_list_user, null);
		// The constructor's value wins; the argument is read only when the field is still null, as
		// after recreation.
		if (empCustId == null && getArguments() != null) {
			empCustId = getArguments().getString("empCustId");
		}
		instance = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen drops the typed search, so the next load is unfiltered.
		et_ast_gr_search.setText("");
		searchQuery = null;
	}

	@Override
	public void buildViews() {
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = ((TextView) findViewById(R.id.error_message));
		error_message.setTextColor(TrackApplication.primary);
		progressBar = (ProgressBar) findViewById(R.id.user_progressbar);
		lv_User = (ListView) findViewById(R.id.lv_user);

		userListAdaptor = new UserListAdaptor();
		lv_User.setAdapter(userListAdaptor);
		userListAdaptor.notifyDataSetChanged();


		lv_User.setOnScrollListener(instance);
		et_ast_gr_search = (EditText) findViewById(R.id.et_ast_gr_search);

		final ImageView search_icon = (ImageView) findViewById(R.id.search);
		final ImageView reset_icon = (ImageView) findViewById(R.id.reset);

		// Makes the keyboard's action key report IME_ACTION_SEARCH, which the editor listener
		// below handles.
		et_ast_gr_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);


		lv_User.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

			}
		});
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Marks the load as a pull so onResponse skips the entry animation; the spinner is
				// stopped there too.
				isFromPullToRefresh = true;
				getUser();
			}
		});

		et_ast_gr_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only stores the text; nothing is fetched until the search action or reset.
				searchQuery = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		reset_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_ast_gr_search.setText("");
				// Set after setText, because the watcher has just stored an empty string there.
				searchQuery = null;
				getUser();
				reset_icon.setVisibility(View.GONE);
				search_icon.setVisibility(View.VISIBLE);
			}
		});

		et_ast_gr_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the search action is handled; returning false leaves other actions to the
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					getUser();
					// A non-empty query swaps in the reset icon, e.g. searching "ann" shows reset,
					// while searching an empty field keeps the search icon.
					if (searchQuery != null && searchQuery.length() > 0) {
						reset_icon.setVisibility(View.VISIBLE);
						search_icon.setVisibility(View.GONE);

					} else {
						reset_icon.setVisibility(View.GONE);
						search_icon.setVisibility(View.VISIBLE);
					}
					InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(et_ast_gr_search.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Starts over from page zero: clears the rows and hides the error at once, then requests type
	 * 0 or 2 by empCustId. Does nothing when isAvailable() is false.
	 */
	public void getUser() {
		if(isAvailable()){
			pn = 0;
			// Needed because the type 2 request takes its page from custUserListRequest, not from
			// pn.
			updatePagination(pn);
			userResponseList.clear();
			userListAdaptor.notifyDataSetChanged();

			error_layout.setVisibility(View.GONE);
			if (empCustId == null) {
				process(0);
			} else {
				process(2);
			}
		}
	}

	/**
	 * Replaces custUserListRequest with a new one whose Pagination carries total and the given
	 * page; only the type 2 request reads it.
	 */
	private void updatePagination(int pn) {
		this.custUserListRequest = new CustUserListRequest();
		Pagination pagination = new Pagination(total, pn, 0);
		this.custUserListRequest.setPagination(pagination);
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int fetchType) {
		// Every reply first clears the progress dialog, the list spinner and the swipe indicator.
		Utils.hideProgress(activity);
		progressBar.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		switch (fetchType) {
			case 0:
			case 2:
				// pn tells a fresh load from a later page: 0 replaces the rows, any other value
				// appends.
				if (pn == 0) {
					if (Utils.handleResponse(this, error, response, activity, fetchType)) {
						data.clear();
						com.cyrobex.track.response.UserResponse res = (com.cyrobex.track.response.UserResponse) response;
						// The adapter reads this field, so assigning the reply's list is enough
						// before notifyDataSetChanged.
						userResponseList = res.getData();
						// hasNext gates onScroll. Every page, empty or not, updates it.
						hasNext = res.isHm();

						// An empty first page shows the reply's error detail when present, else
						// the localized no-user text.
						if (userResponseList.isEmpty()) {
							String errorDetail = response.getEd();
							showError(Utils.isNotEmpty(errorDetail) ?
									errorDetail : Utils.getLocaleValue(activity, getResources().getString(R.string.no_user_found)));
						} else {
							// The search bar is shown only for the general list and only once it
							// has rows; nothing in this class hides it again.
							if (empCustId == null) {
								rl_search.setVisibility(View.VISIBLE);
							}
						}
						if (!isFromPullToRefresh) {
							if (getActivity() != null) {
								Animation animation = AnimationUtils.loadAnimation(getActivity(),
										R.anim.enter_in_up);
								lv_User.startAnimation(animation);
							}
						}
						userListAdaptor.notifyDataSetChanged();
					}
				} else {
					if (Utils.handleResponse(this, error, response, activity, false, fetchType)) {
						data.clear();
						com.cyrobex.track.response.UserResponse userResponse = (com.cyrobex.track.response.UserResponse) response;
						if (!userResponse.getData().isEmpty()) {
							userResponseList.addAll(userResponse.getData());
							userListAdaptor.notifyDataSetChanged();
						}
						hasNext = userResponse.isHm();
					} else {
						// A failed later page steps pn back so the next scroll asks for it again,
						// e.g. failing on page 3 leaves pn at 2 and the next scroll retries 3.
						pn--;
					}

				}
				// Cleared after success and failure alike, so onScroll can fire again.
				loading = false;
				break;
			case 1:
				Utils.hideProgress(activity);
				// A handled delete reply reloads the list from page zero.
				if (Utils.handleResponse(this, error, response, activity, fetchType)) {
					data.clear();
					getUser();
				}
		}
	}

	@Override
	public void process(int fetchType) {
		// Set before each request so onScroll starts no second page while this one is out.
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		switch (fetchType) {
			case 0:
				// Page, size and search text go as separate arguments; the URL comes from the
				// config's user/list entry.
				TrackAPIManager.getInstance().userList(instance, app.getConfig().getUrls().get("user/list"), app.getCurrentUser(), pn, total,
						searchQuery, fetchType);
				break;
			// The delete target is read from data under key 1, so userDelete must store it there
			// before calling this.
			case 1:
				//user delete process
				TrackAPIManager
						.getInstance()
						.userDelete(instance, app.getConfig().getUrls().get("user/delete"), app.getCurrentUser(),
								((UserResponse) data.get(fetchType)).getId(), fetchType);
				break;
			// Paging travels in custUserListRequest, so updatePagination must run first; no search
			// text is sent.
			case 2:
				//customer associated users process
                TrackAPIManager.getInstance().custUserList(instance, custUserListRequest, app.getCurrentUser(), empCustId, fetchType);
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// checks scroll position in list and loads the next page
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!loading && totalItemCount != 2 && hasNext) {
			// True once the last row is on screen, e.g. 20 items with rows 12 to 19 visible gives
			// 12 + 8 = 20, which is not below 20.
			if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
				// Set here as well as in process so further scroll callbacks in the same gesture
				// are ignored.
				loading = true;
				pn++;
				updatePagination(pn);
				if (empCustId == null) {
					process(0);
				} else {
					process(2);
				}
			}
		}
	}

	@Override
	public Object getEntity(int position) {
		// Reads the data map by position, not userResponseList.
		return data.get(position);
	}

	@Override
	public void onRequestTimeOut() {
	}

	@Override
	public void onNetworkErrorClose() {
	}

	public class UserListAdaptor extends BaseAdapter {

		/**
		 * Shared field, overwritten on each getView with the row's own holder.
		 */
		InfoHolder holder = new InfoHolder();

		@Override
		public int getCount() {
			// Reads the field on each call, so a reassigned list shows after the next
			// notifyDataSetChanged.
			return userResponseList.size();
		}

		@Override
		public UserResponse getItem(int position) {
			return userResponseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UserResponse userResponse = getItem(position);

			// A new row looks its views up once and stores them as its tag; a recycled row reuses
			// them.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.item_user_list, null);
				holder = new InfoHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_user_delete);
				holder.emailView = (TextView) convertView.findViewById(R.id.tv_email);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.updateIcon = (ImageView) convertView.findViewById(R.id.iv_user_update);
				holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
				holder.circleIcon = (ImageView) convertView.findViewById(R.id.iv_circle);
				holder.addUserImage = (ImageView) convertView.findViewById(R.id.iv_add_user_img);

				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}
			// The title depends on the list kind: "First Last (role)" for the general list, or
			// name and role title for customer users.
			if (empCustId == null) {
				holder.nameView.setText(userResponse.getFirstName() + " " + userResponse.getLastName()+
						" ("+userResponse.getRole()+")");
			} else {
				holder.nameView.setText(userResponse.getName()+" ("+userResponse.getRoleTitle()+")");
			}


			// Tints the circle with the header background colour when the config's bg flag is set,
			// else with the slider colour; Color.parseColor throws on an unparseable string.
			if(app.getConfig().getUi().isBg()){
				holder.circleIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
			}
			else {
				holder.circleIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
			}
			holder.emailView.setText(userResponse.getEmail());
			holder.timeView.setText(Utils.getLocaleValue(activity,getResources().getString(R.string.last_login))+" "+userResponse.getLastLogin());

			// Delete is offered only in the general list and only when the user_delete permission
			// resolves to visible; customer rows keep the space with INVISIBLE.
			if (empCustId == null) {
				holder.deleteIcon.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.user_delete)));
				holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						userDelete(userResponse);
					}
				});
				holder.updateIcon.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.user_update)));
			} else {
				holder.deleteIcon.setVisibility(View.INVISIBLE);
				holder.updateIcon.setVisibility(Utils.getPermissionVisibility(activity,
						getResources().getString(R.string.customer_user_update)));
			}

			// A fresh listener on each bind makes a recycled row open the user now shown in it.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (empCustId != null) {
						int permission = Utils.getPermissionVisibility(activity,
								getResources().getString(R.string.customer_user_update));
						// The edit dialog opens only when the matching update permission resolves to
						// visible.
						if (permission==View.VISIBLE){
							activity.showAddUserDialog(userResponse, empCustId,null);
						}
					} else {
						int permission = Utils.getPermissionVisibility(activity,
								getResources().getString(R.string.user_update));
						if (permission==View.VISIBLE){
							activity.showAddUserDialog(userResponse, empCustId,null);
						}
					}

				}
			});

			// A thumbnail is loaded only when one is present. Otherwise a recycled row drops the
			// previous user's photo, or its pending load, for the default picture.
			if(userResponse.getThumb()!=null){
				// Crops to the view with the rounded transform, showing the default user picture
				// until the image arrives.
				Picasso.with(activity).load(userResponse.getThumb())
						.fit()
						.centerCrop()
						.transform(new RoundedTransformation(300, 1))
						.placeholder(activity.getResources().getDrawable(R.drawable.user))
						.into(holder.addUserImage);
			} else {
				Picasso.with(activity).cancelRequest(holder.addUserImage);
				holder.addUserImage.setImageResource(R.drawable.user);
			}

			return convertView;
		}

		/**
		 * Asks for confirmation; yes shows a progress dialog, stores the user in data under key 1
		 * and starts fetch type 1, while no does nothing.
		 */
		private void userDelete(final UserResponse userResponse) {
			ConfirmDialog
					.newInstance(
							new ConfirmDialogCallBack() {

								@Override
								public void onYes() {
									Utils.showProgress(
											Utils.getLocaleValue(getActivity(), getResources().getString(R.string.loading)),
											false, getActivity());
									data.put(1, userResponse);
									process(1); // for delete user
								}

								@Override
								public void onNo() {

								}
							},
							Utils.getLocaleValue(getActivity(),getResources().getString(R.string.are_sure)),
							Utils.getLocaleValue(getActivity(),getResources().getString(R.string.confirm_delete))+" \""
									+userResponse.getFirstName() + " " + userResponse.getLastName() + "\"", null)
					.show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(),getResources().getString(R.string.confirm)));
		}

		/**
		 * Per-row view references kept as the row's tag.
		 */
		class InfoHolder {
			TextView nameView;
			TextView emailView;
			TextView timeView;
			ImageView deleteIcon;
			ImageView updateIcon;
			ImageView circleIcon;
			ImageView addUserImage;
			RelativeLayout editLayout;
		}
	}

}
