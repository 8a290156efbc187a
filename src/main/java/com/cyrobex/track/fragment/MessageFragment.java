/*
 * Shows the current user's messages in a paged list with pull-to-refresh. getMessages resets to
 * page zero and clears the list, then process sends a request for page pn with page size total,
 * passing this fragment as the callback. onResponse replaces the list for page zero and appends
 * for later pages. onScroll asks for the next page once the last row is visible and the server
 * reported more. The loading flag is shared by these paths, so scrolling starts only one page
 * request at a time.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Messages;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.MessageListResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends GenericFragment implements 
											AbsListView.OnScrollListener,APICallBack{


	/**
	 * Zero-based page number sent with each request; onScroll raises it and a failed later page
	 * lowers it again.
	 */
	private int pn = 0;
	private int total = 20;
	/**
	 * Starts true so that scrolling cannot request a page before the first response arrives;
	 * process sets it true and the end of every onResponse sets it false.
	 */
	private boolean loading = true;
	/**
	 * Copied from the response's isHm flag; onScroll only asks for another page while it is true.
	 */
	private boolean hasNext = false;
	private ListView lv_message;
	private ProgressBar progressBar;
	private List<Messages> messages = new ArrayList<Messages>();
	private MyMessagesAdaptor myMessagesAdaptor;
	private MessageFragment instance;
	private View error_layout;
	private TextView error_message;
	private SwipeRefreshLayout swipe_refresh_layout;
	/**
	 * Set true only by the swipe gesture, so the list's enter animation plays for other refreshes
	 * but not after a pull-to-refresh.
	 */
	private boolean isFromPullToRefresh;
	
	@Override
	public void refreshFragment() {
		isFromPullToRefresh = false;
		getMessages();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		instance = this;
		rootView = inflater.inflate(R.layout.fragment_messages, null);
		title = "Messages";
	}
	
	@Override
	public Object getEntity(int position) {
		return null;
	}
	
	private void showError(String msg)
	{
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(msg);
	}
	
	@Override
	public void buildViews() {
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,TrackApplication.background);

		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		progressBar = (ProgressBar)findViewById(R.id.message_progressbar);
		lv_message = (ListView)findViewById(R.id.lv_message);
		myMessagesAdaptor = new MyMessagesAdaptor();
		lv_message.setAdapter(myMessagesAdaptor);
		myMessagesAdaptor.notifyDataSetChanged();
		
		lv_message.setOnScrollListener(instance);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				isFromPullToRefresh = true;
				getMessages();
			}
		});
	}
	
	@Override
	public void onResponse(GenericResponse response, APIError error,
			int requestCode) {
		progressBar.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		// The first page replaces the whole list and shows a message when it is empty; later pages
		// are only appended and never show that message.
		if(pn == 0)
		{
			if(Utils.handleResponse(this, error, response, activity, requestCode))
			{
				MessageListResponse result = (MessageListResponse) response;
				// Reassigning the field is enough for the adapter, because MyMessagesAdaptor reads
				// messages afresh on every call instead of keeping its own reference.
				messages = result.getData();
				hasNext = result.isHm();
				if(messages.isEmpty())
				{	
					String errorMsg = response.getEd();
					// The server's own text from getEd is preferred; the localized no-messages
					// string is the fallback when it is empty.
					showError(Utils.isNotEmpty(errorMsg) ? errorMsg :  Utils.getLocaleValue(activity, getResources().getString(R.string.no_msg_found)));
				}
				
				// getActivity() can be null once the fragment is detached, in which case the
				// animation is skipped.
				if(!isFromPullToRefresh && getActivity() != null)
				{
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
					lv_message.startAnimation(animation);
				}
				myMessagesAdaptor.notifyDataSetChanged();
			}
		}
		else
		{
			if(Utils.handleResponse(this, error, response, activity,false, requestCode))
			{
				MessageListResponse result = (MessageListResponse) response;
				if(!result.getData().isEmpty())
				{
					messages.addAll(result.getData());
					myMessagesAdaptor.notifyDataSetChanged();
					hasNext = result.isHm();
				}
			}
			else
			{
				// Rolls the page number back so the next scroll to the bottom requests the same
				// page again.
				pn--;
			}
		}
		// Cleared after success and failure alike, so a failed request does not stop further
		// paging.
		loading = false;
	}

	public void getMessages()
	{
		pn = 0;
		messages.clear();
		myMessagesAdaptor.notifyDataSetChanged();
		error_layout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		process(0);
	}
	
	@Override
	public void process(int requestType) {
		loading = true;
		// pn and total are read at call time, so getMessages must reset pn before calling this.
		TrackAPIManager.getInstance().messages(instance, app.getConfig().getUrls().get("messages"), app.getCurrentUser(), pn, total);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		
		if(loading || totalItemCount ==2)
		{
			return;
		}
		
		// Load the next page once the end of the list is visible
		if(!loading && hasNext && (totalItemCount <= (firstVisibleItem+visibleItemCount)))
		{
			// Example: with 20 rows, the first visible at 15 and 5 visible, 20 <= 15 + 5 holds, so
			// pn goes from 0 to 1 and page 1 is requested. loading is set before process so the
			// next scroll event cannot repeat the request.
			loading = true;
			pn ++;
			process(0);
		}
	}

	@Override
	public void onNetworkErrorClose() {
		
	}

	@Override
	public void onRequestTimeOut() {
		
	}
	
	public class MyMessagesAdaptor extends BaseAdapter implements ListAdapter {
		
		InfoHolder infoHolder = new InfoHolder();
		
		public MyMessagesAdaptor() {
			
		}
		
		@Override
		public int getCount() {
			return messages.size();
		}
		
		@Override
		public Messages getItem(int position) {
			return messages.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled: a row is inflated and its three text views cached in an
			// InfoHolder tag only when convertView is null. Otherwise the cached holder is reused
			// and only the texts are rebound.
			final Messages message = getItem(position);
			View infoView = convertView;
			if (infoView == null) {
				infoView = activity.getLayoutInflater().inflate(R.layout.message_item_list, null);
				infoHolder = new InfoHolder();
				infoHolder.message_title = (TextView) infoView.findViewById(R.id.tv_message_title);
				infoHolder.message_details = (TextView) infoView.findViewById(R.id.tv_message_details);
				infoHolder.friendlyDate = (TextView) infoView.findViewById(R.id.tv_date);

				infoView.setTag(infoHolder);
			}
			else
			{
				infoHolder = (InfoHolder) infoView.getTag();
			}
			
			infoHolder.message_title.setText(message.getMsg());
			infoHolder.message_details.setText(message.getDetails());
			infoHolder.friendlyDate.setText(message.getFriendlyDate());
			

			return infoView;
		}

		class InfoHolder {
			public TextView friendlyDate;
			public TextView message_details;
			public TextView message_title;
		}
	}

}
