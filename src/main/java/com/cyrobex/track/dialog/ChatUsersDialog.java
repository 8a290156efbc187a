/*
 * A full-screen dialog that loads a chat contact list from TrackAPIManager, shows it in a ListView
 * with avatars, and passes a tapped contact to the host activity's message dialog. getMessages
 * clears the shared chatList and calls process(0), which shows the loader and sends the chatList
 * request with the current searchQuery. The reply comes back in onResponse, which refills chatList
 * and notifies the adapter; the adapter reads that same list on every bind. Leaving through the
 * home button or cancel sets the host's chatSyncApi flag to true, while picking a contact sets it
 * to false before dismissing.
 */
package com.cyrobex.track.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ChatList;
import com.cyrobex.track.response.ChatListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatUsersDialog extends Dialog implements APICallBack {


    /**
     * Host activity, cast from the constructor context; it supplies the layout inflater,
     * resources, chatSyncApi and showMessageDialog.
     */
    private BaseActivity baseActivity;
    private ChatUserListAdaptor chatUserListAdaptor;
    /**
     * The one list shared by onResponse, which fills it, and the adapter, which reads it on every
     * bind; it is cleared in place and never replaced, so both always see the same object.
     */
    private List<ChatList> chatList = new ArrayList<>();
    private ProgressBar pb_loader, search_loader;
    private RelativeLayout error_layout, rl_search;
    private FontTextView error_message;
    private SwipeRefreshLayout swipe_refresh_layout;
    private FontEditTextView et_search;
    /**
     * Sent as-is with every chatList request. It is null at first and after reset, and otherwise
     * holds the search box's current text, which may be an empty string.
     */
    private String searchQuery = null;
    private TrackApplication application;
    /**
     * Exact, case-sensitive values of a contact's last message that make a photo or marker icon
     * show in its row.
     */
    private static final String IMAGE = "IMAGE", LOCATION = "LOCATION";
    /**
     * Maps a contact id to a generated "#RRGGBB" avatar color for contacts without a label color;
     * it is cleared in onCreate, so colors are generated again each time the content is built.
     */
    private Map<String, String> labelMap = new HashMap<>();
    /**
     * The dialog itself, for use inside anonymous listeners, where this would mean the listener.
     */
    private ChatUsersDialog instance = this;


    public ChatUsersDialog(@NonNull Context context) {
        super(context, R.style.full_screen_dialog);
        // requestFeature has to run before any content is set, so it is done here, before
        // setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_chat_emp_list);
        labelMap.clear();
        // Applied after setContentView so the window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view_header = findViewById(R.id.header_layout);
        search_loader = findViewById(R.id.search_loader);
        TextView title_view = findViewById(R.id.title);
        ImageView btn_home = findViewById(R.id.btnHome);
        // The title is two localized labels joined by " / ".
        title_view.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.employee)) + " / " + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.admin)));

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag value as in cancel; only a contact tap sets it to false.
                baseActivity.chatSyncApi = true;
                instance.dismiss();
            }
        });

        // Header colors come from the app's UI config; Color.parseColor throws
        // IllegalArgumentException if a configured string is not a valid color.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), view_header);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title_view);
        btn_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        View view_divider = findViewById(R.id.view_divider);
        view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        ListView lv_chat_users = findViewById(R.id.lv_messages);
        pb_loader = findViewById(R.id.pb_loader);
        error_layout = findViewById(R.id.error_layout);
        error_message = findViewById(R.id.error_message);
        rl_search = findViewById(R.id.rl_search);
        et_search = findViewById(R.id.et_search);
        final ImageView reset = findViewById(R.id.reset);
        final ImageView search = findViewById(R.id.search);
        // The adapter must exist before getMessages, which calls notifyDataSetChanged on it.
        chatUserListAdaptor = new ChatUserListAdaptor();
        lv_chat_users.setAdapter(chatUserListAdaptor);
        chatUserListAdaptor.notifyDataSetChanged();
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessages();
            }
        });
        // First load, made with searchQuery still null.
        getMessages();

        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so searchQuery always holds the box's current text,
                // including the empty string once the text is deleted.
                searchQuery = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager in = (InputMethodManager) baseActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") fires onTextChanged, which sets searchQuery to ""; the next line
                // runs afterwards and sets it to null, so these two lines must stay in this order.
                et_search.setText("");
                searchQuery = null;
                getMessages();
                // The search loader is hidden again in onResponse, together with the other
                // indicators.
                search_loader.setVisibility(View.VISIBLE);
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The request always runs; the loader and reset button only appear for a
                    // non-empty query, so an empty search just reloads the list and leaves the
                    // search icon in place.
                    getMessages();
                    if (searchQuery != null && searchQuery.length() > 0) {
                        search_loader.setVisibility(View.VISIBLE);
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    }
                    InputMethodManager in = (InputMethodManager) baseActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void cancel() {
        // Back or an outside tap ends up here; the flag is set the same way as by the home button.
        super.cancel();
        baseActivity.chatSyncApi = true;
    }

    /**
     * The list is cleared first so old rows disappear while the request runs; onResponse also
     * clears it before adding. Method id 0 is passed through to the response.
     */
    private void getMessages() {
        chatList.clear();
        chatUserListAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    /**
     * The error panel stays visible until the next getMessages call hides it.
     */
    private void showError(String errorMessage) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMessage);
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int method) {
        // All three progress indicators are cleared before the response is checked, so they stop
        // on failure as well as on success.
        pb_loader.setVisibility(View.GONE);
        search_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // Only when Utils.handleResponse returns true is the response cast to ChatListResponse and
        // used; otherwise the list stays as getMessages left it, empty.
        if (Utils.handleResponse(this, apiError, response, baseActivity, false, method)) {
            ChatListResponse messagesListResponse = (ChatListResponse) response;
            chatList.clear();
            chatList.addAll(messagesListResponse.getChatList());
            // With no contacts, the server's ed text is shown if it has content; otherwise a
            // localized "no chat user found" message is shown.
            if (chatList.isEmpty()) {
                String errorMessage = response.getEd();
                if (!Utils.isNotEmpty(errorMessage))
                    showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_chat_user_found)));
                else
                    showError(errorMessage);
            } else {
                // Only this line makes the search row visible, and only when results are present;
                // no line here hides it again.
                rl_search.setVisibility(View.VISIBLE);
            }
            // Called in both branches so the ListView matches the refilled list.
            chatUserListAdaptor.notifyDataSetChanged();
        }
    }

    @Override
    public Object getEntity(int method) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void process(int method) {
        pb_loader.setVisibility(View.VISIBLE);
        // Passes the dialog as the callback, so the result comes back to onResponse with the same
        // method id, which is always 0 here.
        TrackAPIManager.getInstance().chatList(instance, application.getCurrentUser(), searchQuery, method);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int method) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    public class ChatUserListAdaptor extends BaseAdapter {
        /**
         * A single holder field that each getView call overwrites, either with a new holder or
         * with the one tagged on the recycled row.
         */
        InfoHolder infoHolder = new InfoHolder();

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // This local, one contact, hides the outer chatList list for the rest of this method
            // and its click listener.
            final ChatList chatList = getItem(position);
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.chat_user_list, null);
                infoHolder = new InfoHolder();
                infoHolder.filledCircle = convertView.findViewById(R.id.iv_filled_circle);
                infoHolder.status = convertView.findViewById(R.id.iv_status);
                infoHolder.userFirstChar = convertView.findViewById(R.id.tv_user_first_ch);
                infoHolder.userName = convertView.findViewById(R.id.tv_user_name);
                infoHolder.msgTime = convertView.findViewById(R.id.tv_msg_time);
                infoHolder.lastMessage = convertView.findViewById(R.id.tv_last_msg);
                infoHolder.textIconLayout = convertView.findViewById(R.id.rl_text_icon);
                infoHolder.icon = convertView.findViewById(R.id.iv_icon);
                infoHolder.lastMsgLayout = convertView.findViewById(R.id.rl_last_msg);
                infoHolder.typeIcon = convertView.findViewById(R.id.iv_type_icon);

                // Tagging the holder lets recycled rows skip the findViewById lookups.
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }
            infoHolder.userName.setText(chatList.getName());
            // When there is no last-seen text, the time slot shows a role label instead: type 0
            // gives the employee label and any other type gives the admin label.
            if (chatList.getLastSeen() != null) {
                infoHolder.msgTime.setText(chatList.getLastSeen());
            } else {
                if (chatList.getType() == 0) {
                    infoHolder.msgTime.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.employee)));
                } else {
                    infoHolder.msgTime.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.admin)));
                }
            }

            if (chatList.getLastMessage() != null) {
                infoHolder.lastMsgLayout.setVisibility(View.VISIBLE);
                infoHolder.lastMessage.setText(chatList.getLastMessage());
            } else {
                infoHolder.lastMsgLayout.setVisibility(View.GONE);
            }
            // The icon is tinted and chosen from the last message text: "IMAGE" shows a photo,
            // "LOCATION" shows a marker, and any other text hides the icon.
            if (chatList.getLastMessage() != null) {
                infoHolder.typeIcon.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));
                infoHolder.lastMsgLayout.setVisibility(View.VISIBLE);
                infoHolder.lastMessage.setText(chatList.getLastMessage());
                if (chatList.getLastMessage().equals(IMAGE)) {
                    infoHolder.typeIcon.setVisibility(View.VISIBLE);
                    infoHolder.typeIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.ic_photo));
                } else if (chatList.getLastMessage().equals(LOCATION)) {
                    infoHolder.typeIcon.setVisibility(View.VISIBLE);
                    infoHolder.typeIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.ic_marker));
                } else {
                    infoHolder.typeIcon.setVisibility(View.GONE);
                }
            } else {
                infoHolder.lastMsgLayout.setVisibility(View.GONE);
            }
            // A thumbnail URL replaces the text avatar with a rounded Picasso image; with no URL,
            // a colored circle showing the name's first characters is drawn instead.
            if (chatList.getThumb() != null) {
                infoHolder.textIconLayout.setVisibility(View.GONE);
                infoHolder.icon.setVisibility(View.VISIBLE);
                Picasso.with(baseActivity).load(chatList.getThumb()).fit().centerCrop().transform(new RoundedTransformation(300, 1)).placeholder(baseActivity.getResources().getDrawable(R.drawable.default_user)).into(infoHolder.icon);
            } else {
                infoHolder.textIconLayout.setVisibility(View.VISIBLE);
                infoHolder.icon.setVisibility(View.GONE);
                int color;
                if (chatList.getLabel() != null) {
                    // A server label must be a string that Color.parseColor accepts, or it throws
                    // IllegalArgumentException.
                    color = Color.parseColor(chatList.getLabel());
                } else {
                    // Reuse a generated color per user so the avatar stays stable across rebinds
                    String colorHex = null;
                    if (labelMap.size() > 0) {
                        colorHex = labelMap.get(chatList.getId());
                    }
                    if (colorHex == null) {
                        color = Utils.randomColorGen();
                        // The mask drops the alpha byte before formatting, for example 0xFF3366CC
                        // becomes "#3366CC", which is parsed back to 0xFF3366CC on the next bind.
                        labelMap.put(chatList.getId(), String.format("#%06X", (0xFFFFFF & color)));
                    } else {
                        color = Color.parseColor(colorHex);
                    }
                }
                infoHolder.filledCircle.setColorFilter(color);
                // White or black letters are chosen by how dark the circle is, so the initials
                // stay readable.
                if (Utils.isColorDark(color)) {
                    infoHolder.userFirstChar.setTextColor(Color.WHITE);
                } else {
                    infoHolder.userFirstChar.setTextColor(Color.BLACK);
                }
                infoHolder.userFirstChar.setText(Utils.firstTWoCharString(chatList.getName()));

            }
            // The listener is set again on every bind because rows are recycled, so it always
            // holds the contact now shown in this row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the message dialog opens, and this dialog is
                    // dismissed only after that.
                    baseActivity.chatSyncApi = false;
                    baseActivity.showMessageDialog(chatList, chatList.getId());
                    instance.dismiss();
                }
            });
            return convertView;
        }


        /**
         * Holds the row's child views once found, so a recycled row does not look them up again.
         */
        class InfoHolder {
            ImageView filledCircle, status, icon, typeIcon;
            FontTextView userFirstChar, userName, msgTime, lastMessage;
            RelativeLayout textIconLayout;
            LinearLayout lastMsgLayout;
        }

    }
}
