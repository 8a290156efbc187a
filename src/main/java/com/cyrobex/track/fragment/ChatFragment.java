/*
 * Shows the current user's chat conversations in a list, fetched through
 * TrackAPIManager.chatHistory with this fragment as the callback. getMessages clears the list and
 * shows the loader before it requests. onResponse refills the shared chatList, shows an
 * empty-state message when nothing came back, and schedules a 30-second poll on mHandler that
 * sends the same request again through process. The inner adapter draws each ChatList entry
 * straight from chatList and keeps generated avatar colours in labelMap so they stay the same
 * between redraws. A pending poll is cancelled when a chat or the new-chat dialog is opened, when
 * refreshView runs, or when the fragment is destroyed.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ChatList;
import com.cyrobex.track.response.ChatHistoryResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends GenericFragment implements APICallBack {

    private RelativeLayout error_layout;
    /**
     * Set to this in init; process passes it to the API manager as the callback that later
     * receives onResponse.
     */
    private ChatFragment instance;
    private ProgressBar pb_loader;
    private FontTextView error_message;
    private ChatUserAdaptor chatUserAdaptor;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Shared with the adapter, which reads it directly, so it is cleared and refilled in place and
     * each change is followed by notifyDataSetChanged.
     */
    private List<ChatList> chatList = new ArrayList<>();
    /**
     * Maps a chat id to a "#RRGGBB" colour generated for chats that have no label of their own, so
     * their avatar keeps one colour across redraws.
     */
    private Map<String, String> labelMap = new HashMap<>();
    /**
     * Last-message values that get a type icon next to the text instead of plain text only.
     */
    private static final String LOCATION = "LOCATION";
    private static final String IMAGE = "IMAGE";
    /**
     * Set in onDestroy so that a response arriving after destruction does not schedule a new poll.
     */
    private boolean destroyed = false;

    @Override
    protected void refreshFragment() {
        getMessages();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        // Rebuilding the views also resets the generated avatar colours, so chats without a label
        // may get new random colours.
        labelMap.clear();
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        ListView lv_messages = (ListView) findViewById(R.id.lv_messages);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        chatUserAdaptor = new ChatUserAdaptor();
        lv_messages.setAdapter(chatUserAdaptor);
        chatUserAdaptor.notifyDataSetChanged();
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessages();
            }
        });
        FloatingActionButton fab_chat = (FloatingActionButton) findViewById(R.id.fab_chat);

        // Stays black when the app config has no UI section; it is only used to pick a contrasting
        // icon colour.
        int color = Color.BLACK;

        // Both branches tint the button with a header colour from the config; isBg chooses between
        // the bg and slider values.
        if (app != null && app.getConfig() != null && app.getConfig().getUi() != null) {
            if (app.getConfig().getUi().isBg()) {
                color = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg());
                fab_chat.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg())));
            } else {
                color = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider());
                fab_chat.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider())));
            }
        }

        // White icon on a dark button, black on a light one.
        if (Utils.isColorDark(color)) {
            fab_chat.setColorFilter(Color.WHITE);
        } else {
            fab_chat.setColorFilter(Color.BLACK);
        }

        fab_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Polling stays off while the dialog is shown and restarts only after the next
                // successful chat history response.
                stopRepeatingTask();
                activity.showChatListDialog();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Once destroyed is set, no later response can schedule the poll again, so this removal is
        // final.
        stopRepeatingTask();
    }
    /**
     * Sends one request and cancels any queued poll; a successful reply schedules the next poll
     * again unless the fragment is destroyed.
     */
    public void refreshView() {
        process(0);
        stopRepeatingTask();
    }

    private void showError(String err) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(err);
    }

    private Handler mHandler = new Handler();

    /**
     * Requests the history, then in finally reposts itself 30 seconds later so polling continues
     * even if process throws. The removeCallbacks call first keeps at most one copy queued. A
     * successful response also calls startRepeatingTask, which restarts the 30-second wait from
     * that moment.
     */
    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                process(0);
            } finally {
                mHandler.removeCallbacks(mStatusChecker);
                mHandler.postDelayed(mStatusChecker, THIRTY_SECONDS);
            }
        }
    };

    /**
     * Delay in milliseconds between polls.
     */
    public static final int THIRTY_SECONDS = 30000;

    public void startRepeatingTask() {
        if (mHandler != null) {
            // Clearing first means repeated calls leave exactly one queued poll instead of
            // stacking several.
            stopRepeatingTask();
            mHandler.postDelayed(mStatusChecker, THIRTY_SECONDS);
        }
    }

    public void stopRepeatingTask() {
        if (mHandler!=null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Needs buildViews to have run first, since it uses the adapter, error layout and loader.
     */
    public void getMessages() {
        chatList.clear();
        chatUserAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        pb_loader.setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public void onResponse(GenericResponse response,APIError error,int cType) {
        // The loader and the swipe spinner are hidden whether or not the request succeeded.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // Only when Utils.handleResponse returns true is the response cast to ChatHistoryResponse
        // and used; otherwise the list keeps whatever it showed before.
        if (Utils.handleResponse(this,error,response,activity,false,cType)) {
            ChatHistoryResponse r1 = (ChatHistoryResponse) response;
            if (!destroyed) {
                startRepeatingTask();
            }
            error_layout.setVisibility(View.GONE);
            chatList.clear();
            chatList.addAll(r1.getChatHistory());
            if (chatList.isEmpty()) {
                // Prefers the server's ed text and falls back to the localized no_chat_found
                // string when ed is empty.
                String ed = response.getEd();
                showError((!Utils.isNotEmpty(ed))?Utils.getLocaleValue(activity,activity.getResources().getString(R.string.no_chat_found)):ed);
            }
            chatUserAdaptor.notifyDataSetChanged();
        }
    }

    @Override
    public Object getEntity(int cType) {
        return null;
    }

    @Override
    public void process(int cType) {
        TrackAPIManager.getInstance().chatHistory(instance, app.getCurrentUser(), cType);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Takes its count and rows from the fragment's chatList, so it reflects the list's current
     * content whenever it is notified.
     */
    public class ChatUserAdaptor extends BaseAdapter {
        public ChatUserAdaptor() {

        }

        /**
         * Replaced on every getView call, either by a new holder or by the one stored in the
         * recycled row's tag.
         */
        InfoHolder holder = new InfoHolder();

        class InfoHolder {
            ImageView filledCircle,status,countCircle;
            FontTextView firstChar,name,time,lastMessage;
            RelativeLayout msgCountLayout;
            FontTextView msgCount;
            RelativeLayout textIconLayout;
            ImageView icon,typeIcon;
            LinearLayout lastMsgLayout;
        }

        @Override
        public int getCount() {
            return chatList.size();
        }

        @Override
        public ChatList getItem(int position) {
            return chatList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChatList chat = getItem(position);
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.chat_user_list, null);
                holder = new InfoHolder();
                holder.filledCircle = (ImageView) convertView.findViewById(R.id.iv_filled_circle);
                holder.status = (ImageView) convertView.findViewById(R.id.iv_status);
                holder.firstChar = (FontTextView) convertView.findViewById(R.id.tv_user_first_ch);
                holder.name = (FontTextView) convertView.findViewById(R.id.tv_user_name);
                holder.time = (FontTextView) convertView.findViewById(R.id.tv_msg_time);
                holder.lastMessage = (FontTextView) convertView.findViewById(R.id.tv_last_msg);
                holder.msgCountLayout = (RelativeLayout) convertView.findViewById(R.id.rl_msg_count);
                holder.countCircle= (ImageView) convertView.findViewById(R.id.iv_count_circle);
                holder.msgCount = (FontTextView) convertView.findViewById(R.id.tv_msg_count);
                holder.textIconLayout = (RelativeLayout) convertView.findViewById(R.id.rl_text_icon);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.typeIcon= (ImageView) convertView.findViewById(R.id.iv_type_icon);
                holder.lastMsgLayout= (LinearLayout) convertView.findViewById(R.id.rl_last_msg);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            holder.name.setText(chat.getName());
            holder.time.setText(chat.getLastSeen());
            if (chat.getLastMessage() != null) {
                holder.typeIcon.setColorFilter(getResources().getColor(R.color.black_light));
                holder.lastMsgLayout.setVisibility(View.VISIBLE);
                holder.lastMessage.setText(chat.getLastMessage());
                // The raw IMAGE or LOCATION text is still shown; only the matching icon is added.
                if (chat.getLastMessage().equals(IMAGE)) {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo));
                } else if (chat.getLastMessage().equals(LOCATION)) {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_marker));
                } else {
                    holder.typeIcon.setVisibility(View.GONE);
                }
            } else {
                holder.lastMsgLayout.setVisibility(View.GONE);
            }

            // A chat with a thumbnail shows the loaded picture; otherwise it shows a coloured
            // circle with text taken from the name.
            if (chat.getThumb() != null) {
                holder.textIconLayout.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                // Picasso scales and centre-crops the image into the icon view, applies
                // RoundedTransformation, and shows default_user until the image loads.
                Picasso.with(activity)
                        .load(chat.getThumb())
                        .fit()
                        .centerCrop()
                        .transform(new RoundedTransformation(300, 1))
                        .placeholder(getResources().getDrawable(R.drawable.default_user))
                        .into(holder.icon);
            } else {
                holder.textIconLayout.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                int color = Color.BLACK;
                // An explicit label colour wins. Without one, a cached colour is reused or a new
                // random one is made and stored. For example, a random colour 0xFF3A7BD5 is masked
                // to 0x3A7BD5 and stored as "#3A7BD5". Later draws parse it back to the same
                // opaque colour.
                if (chat.getLabel() != null) {
                    color = Color.parseColor(chat.getLabel());
                } else {
                    String c = null;
                    if (labelMap.size()>0) {
                        c = labelMap.get(chat.getId());
                    }
                    if (c == null) {
                        color = Utils.randomColorGen();
                        labelMap.put(chat.getId(),String.format("#%06X", (0xFFFFFF & color)));
                    } else  {
                        color = Color.parseColor(c);
                    }

                }
                // The text colour follows the circle's brightness so the characters stay readable.
                holder.filledCircle.setColorFilter(color);
                if (Utils.isColorDark(color)) {
                    holder.firstChar.setTextColor(Color.WHITE);
                } else {
                    holder.firstChar.setTextColor(Color.BLACK);
                }
                holder.firstChar.setText(Utils.firstTWoCharString(chat.getName()));
            }

            // A new listener is set on each bind so it refers to the chat now shown in this
            // recycled row. The message dialog opens only when the permission lookup for
            // chat_msg_view returns VISIBLE, and polling stops first.
            convertView.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View view) {
                                                               int p = Utils.getPermissionVisibility(activity,getResources().getString(R.string.chat_msg_view));
                                                               if (p == View.VISIBLE) {
                                                                   stopRepeatingTask();
                                                                   activity.showMessageDialog(chat, chat.getId());
                                                               }
                                                           }
                                                       });
            // The unread badge is always green; it is hidden when the count is 0.
            holder.countCircle.setColorFilter(Color.parseColor("#32CD32"));
            if (chat.getCount() != 0) {
                holder.msgCountLayout.setVisibility(View.VISIBLE);
                holder.msgCount.setText(""+chat.getCount());
            } else {
                holder.msgCountLayout.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
