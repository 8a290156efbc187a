/*
 * Loads one route by the "id" fragment argument and shows it in three tabs backed by
 * RouteMapFragment, RouteStoppageFragment and RouteUserFragment. buildViews starts the request
 * through process. onResponse builds the pager only on the first successful reply, because the
 * adapter is created with that route; later replies just replace the stored route. After each
 * successful reply the header title is set and the current child page is handed the new data, and
 * the page-scroll listener does the same. The fragment is its own API callback and OnSuccess, so
 * success() refetches the route.
 */
package com.cyrobex.track.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.RoutePagerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class RouteTabFragment extends GenericFragment implements APICallBack, OnSuccess {

	private TabLayout tabLayout;
	private ViewPager viewPager = null;
	private RoutePagerAdapter routePagerAdapter;
	/**
	 * Route id from the "id" argument; when it is null no request is made and the tabs are never
	 * built.
	 */
	private String id = null;
	/**
	 * Set to this in init and passed as the callback to the API manager, the pager adapter and the
	 * response handler.
	 */
	private RouteTabFragment instance;
	private RouteGetResponse routeGetResponse;
	/**
	 * Start tab read from the host activity's "tabSelected" intent extra, 0 when absent.
	 */
	private int tabSelect = 0;

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_emp_cust_detail, container, false);
		instance = this;
		Bundle data = getArguments();
		if (data != null) {
			id = data.getString("id", null);
		}
	}

	@Override
	public void buildViews() {
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.pager);
		if (id != null) {
			// On the first build the route is still null, so the header gets no title until
			// onResponse sets it.
			activity.visibleHeaderIcon(null, routeGetResponse != null ? routeGetResponse.getTitle() : null, true);
			process(0);
		}

	}

	private void setUpViewPager() {
			List<String> tabs = new ArrayList<String>();
			List<String> fragmentName = new ArrayList<String>();

			tabs.add(Utils.getLocaleValue(activity, getResources().getString(R.string.detail)));
			fragmentName.add("RouteMapFragment");

			tabs.add(Utils.getLocaleValue(activity, getResources().getString(R.string.stoppage)));
			fragmentName.add("RouteStoppageFragment");

			tabs.add(Utils.getLocaleValue(activity, getResources().getString(R.string.users)));
			fragmentName.add("RouteUserFragment");

			// The adapter receives the route as it stands now and this fragment; newer replies are
			// pushed to pages through the updateData and refreshFragment calls in this class.
			routePagerAdapter = new RoutePagerAdapter(getChildFragmentManager(), tabs, fragmentName, routeGetResponse, instance);
			viewPager.setAdapter(routePagerAdapter);
			tabLayout.setupWithViewPager(viewPager);
			// Tab colours come from the config header: bg for the bar, title for the selected text
			// and the indicator, and the title colour with alpha 200 for unselected text.
			tabLayout.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
			tabLayout.setTabTextColors(Utils.setAlpha((app.getConfig().getUi().getColors().getHeader().getTitle()), 200, activity), Color.parseColor(app
					.getConfig().getUi().getColors().getHeader().getTitle()));
			tabLayout.setSelectedTabIndicatorColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));
			tabSelect = activity.getIntent().getIntExtra("tabSelected", 0);
			viewPager.setCurrentItem(tabSelect);
			viewPager.setOffscreenPageLimit(0);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					hideKeyboard();
					// Runs on each scroll callback and pushes the current route to whichever page
					// is current; the user tab reloads its list instead.
					GenericFragment frag = routePagerAdapter.getCurrentFragment();
					if (frag instanceof RouteMapFragment) {
						((RouteMapFragment) frag).updateData(routeGetResponse);
					} else if (frag instanceof RouteStoppageFragment) {
						((RouteStoppageFragment) frag).updateData(routeGetResponse);
					} else if (frag instanceof RouteUserFragment) {
						((RouteUserFragment) frag).refreshFragment();
					}
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int requestCode) {
		Utils.hideProgress(activity);
		// Nothing below runs when the handler rejects the reply, so a failed first request leaves
		// the pager unbuilt.
		if (Utils.handleResponse(instance, error, response, activity, false, true, true, requestCode, false, null)) {
			RouteGetResponse template = (RouteGetResponse) response;
			// The pager is built once, on the first successful reply, since the adapter needs a
			// route; after that only the stored route is swapped.
			if (routeGetResponse == null) {
				routeGetResponse = template;

				setUpViewPager();
			} else {
				routeGetResponse = template;
			}
			activity.visibleHeaderIcon(null, template != null ? template.getTitle() : null, true);
			if (routePagerAdapter != null) {
				GenericFragment frag = routePagerAdapter.getCurrentFragment();
				if (frag instanceof RouteMapFragment) {
					((RouteMapFragment) frag).updateData(routeGetResponse);
				} else if (frag instanceof RouteStoppageFragment) {
					((RouteStoppageFragment) frag).updateData(routeGetResponse);
				} else if (frag instanceof RouteUserFragment) {
					((RouteUserFragment) frag).refreshFragment();
				}
			}
		}
	}

	@Override
	public void process(int requestCode) {
			// The progress shown here is hidden again at the start of onResponse.
			Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)), false, activity);
			TrackAPIManager.getInstance().getRoute(instance, app.getCurrentUser(), id, requestCode);
	}

	public void refreshView() {
		// Needs the adapter made on the first successful reply; the stoppage tab is left as it is.
		GenericFragment frag = routePagerAdapter.getCurrentFragment();
		if (frag instanceof RouteUserFragment) {
			frag.refreshFragment();
		} else if (frag instanceof RouteMapFragment) {
			frag.refreshFragment();
		}
	}

	public void updateRoute() {
		if (routeGetResponse != null) {
			// Does nothing until a route has loaded.
			activity.showCreateRouteMap(routeGetResponse);
		}
	}

	@Override
	public void success() {
		// Called through OnSuccess, it refetches the route with request code 0, so onResponse
		// refreshes the header and the current page.
		process(0);
	}

	@Override
	protected void refreshFragment() {

	}

	@Override
	public Object getEntity(int pos) {
		return null;
	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onRequestTimeOut() {
	}

}
