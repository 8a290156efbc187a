/*
 * Shows one chat conversation in a dialog and keeps it in step with the server. Requests start
 * from process with codes 0 to 3 (first load, poll for newer messages, older page, send), and each
 * reply returns to onResponse with the same code. chatDetailList is shared by every path and backs
 * ChatDetailAdaptor: the first load fills it, polling every five seconds appends to it, scrolling
 * to the top prepends to it, and each send first adds a local row that a later poll's echo updates
 * by unique id. Sends that fail for network reasons wait in chatRequestMap and are resent by the
 * next successful poll. Polling starts after the first load succeeds and is stopped on dismiss,
 * cancel or a reply whose getRc is 500.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnPostResult;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.ChatDetails;
import com.cyrobex.track.model.ChatList;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.request.ChatRequest;
import com.cyrobex.track.response.ChatDetailResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cropper.CropImage;
import com.cropper.CropImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatDetailDialog extends GenericDialog implements View.OnClickListener,APICallBack,PermissionReceiver {

    /**
     * BEFORE and AFTER are the direction strings given to chatDetails together with a timestamp.
     * BEFORE is used for the first load and for older pages, AFTER for polling.
     */
    private static final String BEFORE = "BEFORE";
    /**
     * Delay in milliseconds between two runs of mStatusChecker, which is also the wait before the
     * first poll.
     */
    private static final int FIVE_SECOND_DELAY = 5 * 1000;
    /**
     * Date pattern used to group rows by day and to print day headers. HH_MM_AA is the time
     * printed under each bubble.
     */
    private static final String MMMM_DD_YYYY = "MMMM dd, yyyy";
    private static final String AFTER = "AFTER";
    private static final String HH_MM_AA = "hh:mm aa";
    /**
     * TEXT, LOCATION and IMAGE are the message type strings that the adapter switches on and that
     * sendChat puts into each request.
     */
    private static final String TEXT = "TEXT";
    private static final String LOCATION = "LOCATION";
    private static final String IMAGE = "IMAGE";
    private static final String DD = "dd";
    private FontTextView tv_msg_count;
    private RelativeLayout rl_msg_count;
    private ProgressBar pb_center_loader,pb_top_loader;
    /**
     * afterTimeStamp is the polling cursor. onCreate sets it to the current time, and it then
     * moves to the time of the latest received row. beforeTimeStamp is set to the ts of the first
     * row in the list just before an older page is requested.
     */
    private Long afterTimeStamp,beforeTimeStamp;
    /**
     * Rows in display order, oldest first. Older pages are inserted at index 0, and polled or
     * locally sent rows are appended at the end.
     */
    private List<ChatDetails> chatDetailList = new ArrayList<>();
    private ListView lv_chat;
    private RelativeLayout rl_bottom_arrow;
    private FontEditTextView et_msg;
    private ChatDetailAdaptor chatDetailAdaptor;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private String userId;
    private ChatList sendUser;
    /**
     * Used as click listener and API callback. It is set to null after the dismissal caused by a
     * getRc of 500.
     */
    private ChatDetailDialog instance;
    private  Handler mHandler=new Handler();
    /**
     * Time of the last received row found by receiverLastTime. onCreate sets it to the current
     * time, and it is returned unchanged when the list holds no received rows.
     */
    private Long receiverLastTime;
    /**
     * Whether an older page may be requested. It is set from isHm, and the scroll listener clears
     * it while a page request is in flight.
     */
    private boolean beforeHasMore=false;
    /**
     * Number of received rows appended by polling since the list was last at its bottom. It is
     * shown in the badge and reset to 0 by bottomArrowVisibility.
     */
    private int bottomMsgInvisible=0;
    /**
     * The request built by the latest sendChat. process(3) and noNetworkSendData read it, and
     * SendCallBack swaps it temporarily.
     */
    private ChatRequest chatRequest;
    /**
     * Unsent requests keyed by unique id, so one send is held once however often it is queued.
     * Insertion order is kept so the flush in onResponse resends them in the order they were
     * queued.
     */
    private  LinkedHashMap<String,ChatRequest> chatRequestMap=new LinkedHashMap<>();

    //location
    private Dialog dialogNoLocation,locShareDialog;
    /**
     * Last result of getLastKnownLocation. Both that method and sendLocation overwrite it.
     */
    private Location location;
    private Handler mHandlerLoc=new Handler();
    /**
     * Seconds shown by the location countdown. The dismiss listener of dialogNoLocation puts it
     * back to 20.
     */
    private int timeCount=20;
    /**
     * Polling loop. The finally block re-posts even if process(1) throws, and removing before
     * posting keeps at most one pending copy on mHandler.
     */
    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try{
                process(1);
            }finally {
                mHandler.removeCallbacks(mStatusChecker);
                mHandler.postDelayed(mStatusChecker, FIVE_SECOND_DELAY);
            }
        }
    };

    /**
     * Countdown shown while a location is awaited. It ticks once per second until
     * removeCallBackLoc, called from the dismiss listener of dialogNoLocation, removes it.
     */
    private Runnable mStatusCheckerLoc = new Runnable() {
        @Override
        public void run() {
            try{
                timeCount=timeCount-1;
                tv_time_count.setText(String.valueOf(timeCount));
                // When the count reaches zero, a no-location message is shown and the waiting
                // dialog is closed.
                if(timeCount==0){
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_location_found)),Toast.LENGTH_SHORT);
                    if(dialogNoLocation!=null && dialogNoLocation.isShowing()){
                        dialogNoLocation.dismiss();
                        dialogNoLocation=null;
                    }
                }
            }finally {
                mHandlerLoc.removeCallbacks(mStatusCheckerLoc);
                mHandlerLoc.postDelayed(mStatusCheckerLoc,1000);
            }
        }
    };

    /**
     * The context is cast to BaseActivity, so the dialog can only be opened from one. When
     * sendUser is given, its id replaces the userId argument; with a null sendUser, userId is used
     * and the header stays empty until the first load returns getrInfo.
     */
    public ChatDetailDialog(@NonNull Context context, ChatList sendUser, String userId) {
        super(context);
        // The no-title feature has to be requested before onCreate calls setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.baseActivity = (BaseActivity) context;
        this.instance=this;
        this.application= (TrackApplication) baseActivity.getApplication();
        this.sendUser=sendUser;
        if(sendUser!=null)
        this.userId=sendUser.getId();
        else
          this.userId=userId;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_chat_details);
        // Starting the cursor at the current time makes the first BEFORE request return the newest
        // page of history.
        afterTimeStamp= Calendar.getInstance().getTimeInMillis();
        receiverLastTime=Calendar.getInstance().getTimeInMillis();
        ImageView iv_bottom_arrow=  findViewById(R.id.iv_bottom_arrow);
        pb_center_loader=  findViewById(R.id.pb_center_loader);
        pb_top_loader=findViewById(R.id.pb_top_loader);
         rl_bottom_arrow=findViewById(R.id.rl_bottom_arrow);
        rl_msg_count=findViewById(R.id.rl_msg_count);
        ImageView iv_msg_count_bg=findViewById(R.id.iv_msg_count_bg);
        tv_msg_count=findViewById(R.id.tv_msg_count);
        tv_msg_count.setTypeface(null,Typeface.BOLD);
        et_msg=  findViewById(R.id.et_msg);
        lv_chat=findViewById(R.id.lv_messages);
        // In normal transcript mode the list follows new rows only while its last row is already
        // visible. Otherwise the arrow and badge from bottomArrowVisibility tell the user about
        // them.
        lv_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        iv_bottom_arrow.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
        iv_msg_count_bg.setColorFilter(Color.parseColor("#32CD32"));
        findViewById(R.id.iv_send).setOnClickListener(instance);
        findViewById(R.id.iv_keypad).setOnClickListener(instance);
        findViewById(R.id.iv_camera).setOnClickListener(instance);
        findViewById(R.id.iv_location).setOnClickListener(instance);
        rl_bottom_arrow.setOnClickListener(instance);
        findViewById(R.id.iv_dismiss).setOnClickListener(instance);
        chatDetailAdaptor=new ChatDetailAdaptor();
        lv_chat.setAdapter(chatDetailAdaptor);
        // The first load runs once the adapter is attached, so the reply in onResponse case 0 can
        // fill the list and scroll to its end.
        process(0);
        lv_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                bottomArrowVisibility();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                bottomArrowVisibility();
                // Loads an older page only when the first row sits exactly at the top. The flag is
                // cleared before the request so repeated scroll callbacks cannot fire duplicates;
                // onResponse sets it again when the request returns.
                if(firstVisibleItem == 0){
                    // getChildAt(0) is null while the list has no laid-out rows. The v!=null check
                    // then keeps an empty list from requesting a page.
                    View v = view.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0&&v!=null) {
                        if(beforeHasMore){
                            beforeHasMore=false;
                            if(chatDetailList!=null && chatDetailList.size()>0) {
                                beforeTimeStamp = chatDetailList.get(0).getTs();
                                process(2);
                            }
                        }
                    }
                }
            }
        });

        // Draws the header from the sendUser given to the constructor. Case 0 of onResponse draws
        // it again when the server returns getrInfo.
        updateHeader();
        ((LinearLayout) findViewById(R.id.rl_bottom)).setVisibility(Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.chat_msg_send)));
    }

    /**
     * Does nothing while sendUser is null. With a thumb it loads a rounded picture through
     * Picasso; otherwise it tints the circle and writes the first two characters of the name on
     * it.
     */
    private void updateHeader(){
        if(sendUser!=null){
            ImageView iv_filled_circle=findViewById(R.id.iv_filled_circle);
            FontTextView tv_user_first_ch=findViewById(R.id.tv_user_first_ch);
            FontTextView tv_user_name=findViewById(R.id.tv_user_name);
            if(sendUser.getThumb()!=null){
                tv_user_first_ch.setVisibility(View.GONE);
                Picasso.with(baseActivity)
                        .load(sendUser.getThumb())
                        .fit()
                        .centerCrop()
                        .transform(new RoundedTransformation(300,1))
                        .placeholder(baseActivity.getResources().getDrawable(R.drawable.default_user))
                        .into(iv_filled_circle);
            }
            else{
                tv_user_first_ch.setVisibility(View.VISIBLE);
                int color;
                // The label is parsed as a colour string. Without one, a random colour is picked
                // on every call, so the circle can change colour when the header is redrawn.
                if(sendUser.getLabel()!=null)
                    color=Color.parseColor(sendUser.getLabel());
                else
                    color=Utils.randomColorGen();
                iv_filled_circle.setColorFilter(color);
                // White or black initials are chosen so the text stays readable on the chosen
                // circle colour.
                if(Utils.isColorDark(color))
                    tv_user_first_ch.setTextColor(Color.WHITE);
                else
                    tv_user_first_ch.setTextColor(Color.BLACK);
                tv_user_first_ch.setText(Utils.firstTWoCharString(sendUser.getName()));
            }
            tv_user_name.setText(sendUser.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_dismiss:
                // Polling is stopped before dismissing, because mHandler would otherwise keep
                // calling process(1) after the dialog is gone.
                stopRepeatingTask();
                instance.dismiss();
                break;

            case R.id.iv_send:
                // An empty field sends nothing.
                if(et_msg.getText().length()>0){
                    // The unique id joins the current time in milliseconds with userId; for
                    // example, 123456 and "u7" give "123456u7". Polling uses this id to find the
                    // local row when the server echoes it.
                    String uniqueId=Calendar.getInstance().getTimeInMillis()+userId;
                    // The row is shown at once as a sent row, before the server answers. Polling
                    // later overwrites its fields with the echoed values.
                    chatDetailList.add(new ChatDetails(TEXT,Calendar.getInstance().getTimeInMillis(),null,null,sendUser.getType(),true,et_msg.getText().toString(),null,0,uniqueId,null));
                    chatDetailAdaptor.notifyDataSetChanged();
                    lv_chat.setSelection(chatDetailList.size() - 1);
                    bottomArrowVisibility();
                    // sendChat reads the field before the next line clears it; swapping the two
                    // would send an empty text.
                    sendChat(TEXT,et_msg.getText().toString(),null,null,uniqueId);
                    et_msg.setText(null);
                }
                break;

            case R.id.iv_keypad:
                InputMethodManager imm = (InputMethodManager) baseActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;

            case R.id.iv_camera:
                // The crop screen is opened only when both camera and storage write permission are
                // granted; otherwise permission is requested and onPermissionReceived resumes the
                // flow.
                if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA)==PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PermissionChecker.PERMISSION_GRANTED) {
                    startCamera();
                }else{
                    baseActivity.permissionReceived=this;
                    // The request code must match the camera branch in onPermissionReceived.
                    ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_CAMERA);
                }
                break;

            case R.id.iv_location:
                locShareDialog();
                break;

            case R.id.rl_bottom_arrow:
                // Jumps to the newest row. bottomArrowVisibility then hides the arrow and clears
                // the badge once the last row is visible.
                lv_chat.setSelection(chatDetailList.size() - 1);
                bottomArrowVisibility();
                break;
        }
    }

    /**
     * The crop screen is started from baseActivity, so its result reaches this dialog only if the
     * activity passes it to onActivityResult here.
     */
    private void startCamera(){
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(baseActivity);
    }

    /**
     * Walks the whole list and keeps the ts of the last received row in list order. For rows
     * [received 100, sent 150, received 200] it returns 200, and for a list with only sent rows it
     * returns the previous value.
     */
    private Long receiverLastTime(List<ChatDetails> chatDetailList){
        if(chatDetailList.size()>0){
            for(ChatDetails chatDetails:chatDetailList){
                if(!chatDetails.isSender()){
                    receiverLastTime=chatDetails.getTs();
                }
            }
        }
        return receiverLastTime;
    }

    /**
     * Stopping first means a second call restarts the five-second wait instead of doubling the
     * polling rate.
     */
    public void startRepeatingTask() {
        if (mHandler != null) {
            stopRepeatingTask();
            mHandler.postDelayed(mStatusChecker, FIVE_SECOND_DELAY);
        }
    }

    public void stopRepeatingTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Cancelling with back or a touch outside also stops polling, just as the dismiss button does.
     */
    @Override
    public void cancel() {
        super.cancel();
        stopRepeatingTask();
    }

    /**
     * requestType is the value given to process, echoed back by the API call. Both loaders are
     * hidden on every response. Apart from restoring beforeHasMore and queueing a send that failed
     * for network reasons, a null response does nothing.
     */
    @Override
    public void onResponse(GenericResponse resp, APIError err, int requestType) {
        // Both loaders are hidden here whatever the request was, so a failed request does not
        // leave a spinner running.
        pb_top_loader.setVisibility(View.GONE);
        pb_center_loader.setVisibility(View.GONE);
        // An older-page request that does not succeed lets the next scroll to the top try again.
        if(requestType==2)
            beforeHasMore=true;
        // A send that fails with NETWORK_FAIL is queued. sendChat and case 3 can also queue the
        // same send, but the map key is its unique id, so only one entry remains.
        if(requestType==3 && (resp==null || !resp.isS()) && err!=null && APIError.ErrorType.NETWORK_FAIL.equals(err.getErrorType()))
            noNetworkSendData();
        if(resp!=null) {
            if(resp.isS()) {
                switch (requestType) {
                    case 0:
                        // Case 0 replaces the list only when the server returns rows, and the
                        // first poll is scheduled at the end of this branch.
                        if (Utils.handleResponse(this, err, resp, baseActivity, false,false, true, requestType)) {
                            ChatDetailResponse chatDetailResponse = (ChatDetailResponse) resp;
                            if(chatDetailResponse.getChatDetails()!=null && chatDetailResponse.getChatDetails().size()>0) {
                                this.chatDetailList.clear();
                                this.chatDetailList.addAll(chatDetailResponse.getChatDetails());
                                timeChange();
                                chatDetailAdaptor.notifyDataSetChanged();
                                lv_chat.setSelection(chatDetailList.size() - 1);
                                // Moves the cursor to the latest received row, so the first poll
                                // asks only for messages after it.
                                afterTimeStamp=receiverLastTime(chatDetailList);
                            }
                            beforeHasMore=chatDetailResponse.isHm();
                            if(chatDetailResponse.getrInfo()!=null) {
                                sendUser=chatDetailResponse.getrInfo();
                                updateHeader();
                            }
                            // The first poll is scheduled FIVE_SECOND_DELAY after this reply.
                            startRepeatingTask();
                        }
                        break;

                    case 1:
                        if (Utils.handleResponse(this, err, resp, baseActivity, false,false, true, requestType)) {
                            ChatDetailResponse chatDetailResponse = (ChatDetailResponse) resp;
                            // The queue is copied first so entries can be removed from
                            // chatRequestMap while looping. Each request is resent with its own
                            // SendCallBack under code 3 and removed at once; a new network failure
                            // puts it back through onResponse.
                            if(chatRequestMap!=null && chatRequestMap.size()>0){
                                LinkedHashMap<String,ChatRequest> chatRequestMap1=new LinkedHashMap<>();
                                chatRequestMap1.clear();
                                chatRequestMap1.putAll(chatRequestMap);
                                for(Map.Entry<String,ChatRequest> m:chatRequestMap1.entrySet()) {
                                    TrackAPIManager.getInstance().sendChat(new SendCallBack(m.getValue()), m.getValue(), application.getCurrentUser(), 3);
                                    chatRequestMap.remove(m.getKey().toString());
                                }
                            }
                            if(chatDetailResponse.getChatDetails()!=null && chatDetailResponse.getChatDetails().size()>0) {
                                for(ChatDetails chatDetails:chatDetailResponse.getChatDetails()){
                                    // A sent row echoed by the server updates the local row with
                                    // the same unique id in place. Null type, text, picture or
                                    // unique id become "N/A", and an echo with no matching local
                                    // row is not added.
                                    if(chatDetails.isSender()){
                                        if(chatDetails.getUniqueId()!=null) {
                                            for (ChatDetails chatDetails2 : this.chatDetailList) {
                                                if (chatDetails.getUniqueId().equals(chatDetails2.getUniqueId())) {
                                                    chatDetails2.setType(chatDetails.getType() == null ? "N/A" : chatDetails.getType());
                                                    chatDetails2.setText(chatDetails.getText() == null ? "N/A" : chatDetails.getText());
                                                    chatDetails2.setPicture(chatDetails.getPicture() == null ? "N/A" : chatDetails.getPicture());
                                                    chatDetails2.setUniqueId(chatDetails.getUniqueId() == null ? "N/A" : chatDetails.getUniqueId());
                                                    chatDetails2.setTs(chatDetails.getTs());
                                                    chatDetails2.setLat(chatDetails.getLat());
                                                    chatDetails2.setLng(chatDetails.getLng());
                                                    chatDetails2.setRt(chatDetails.getRt());
                                                    chatDetails2.setSender(chatDetails.isSender());
                                                    chatDetails2.setState(chatDetails.getState());
                                                }
                                            }
                                        }
                                    }
                                    else if(chatDetails.getTs()==null || afterTimeStamp==null || chatDetails.getTs()>afterTimeStamp) {
                                        // Received messages are appended and counted as unseen
                                        // until the list is scrolled to the bottom. Rows not newer
                                        // than afterTimeStamp are already in the list.
                                        bottomMsgInvisible++;
                                        this.chatDetailList.add(chatDetails);
                                    }
                                }
                                timeChange();
                                chatDetailAdaptor.notifyDataSetChanged();
                                bottomArrowVisibility();
                                // The cursor moves past the newest received row, so the next poll
                                // does not return rows already appended.
                                afterTimeStamp=receiverLastTime(this.chatDetailList);
                            }
                        }
                        break;

                    case 2:
                        if (Utils.handleResponse(this, err, resp, baseActivity, false,false, true, requestType)) {
                            ChatDetailResponse chatDetailResponse = (ChatDetailResponse) resp;
                            // isHm decides whether the next scroll to the top may request another
                            // page.
                            beforeHasMore=chatDetailResponse.isHm();
                            if(chatDetailResponse.getChatDetails()!=null && chatDetailResponse.getChatDetails().size()>0) {
                                // Selecting after - listSize keeps the row that was on top in
                                // place. For example, 30 rows plus a page of 20 gives 50, so
                                // selection 20 is the former first row.
                                int listSize = chatDetailList.size();
                                this.chatDetailList.addAll(0, chatDetailResponse.getChatDetails());
                                timeChange();
                                int after=this.chatDetailList.size();
                                chatDetailAdaptor.notifyDataSetChanged();
                                lv_chat.setSelection(after - listSize);
                            }
                        }
                        break;

                    case 3:
                        if(!Utils.handleResponse(this, err, resp, baseActivity, false,false, true, requestType)
                                && err!=null && err.getErrorType().equals(APIError.ErrorType.NETWORK_FAIL))
                            noNetworkSendData();
                        break;
                }
            }else if(resp.getRc()==500){
                stopRepeatingTask();
                if(instance!=null && instance.isShowing()) {
                    instance.dismiss();
                    instance=null;
                }
            }
        }
    }

    /**
     * Whichever branch runs, the map ends up holding an entry for the unique id of the current
     * chatRequest. If that id is already the only key, its entry is left as it is.
     */
    private void noNetworkSendData(){
        LinkedHashMap<String,ChatRequest> chatRequestMap1=new LinkedHashMap<>();
        if(chatRequestMap.size()>0){
            chatRequestMap1.clear();
            chatRequestMap1.putAll(chatRequestMap);
            for(Map.Entry<String,ChatRequest> m:chatRequestMap1.entrySet()) {
                if(!m.getKey().equals(chatRequest.getUniqueId()))
                    chatRequestMap.put(chatRequest.getUniqueId(),chatRequest);
            }
        }
        else
            chatRequestMap.put(chatRequest.getUniqueId(),chatRequest);
    }

    /**
     * Builds a new request, sets text, picture and coordinates only when they are given, and
     * stamps it with the current time. The request is always attempted with process(3); if the
     * device is offline it is also queued at once, and a later NETWORK_FAIL reply finds the same
     * key.
     */
    private void sendChat(String type,String text,String picture,Location location,String uniqueId){
        chatRequest = new ChatRequest();
        chatRequest.setType(type);
        if(text!=null)
            chatRequest.setText(text);
        if(picture!=null)
            chatRequest.setPicture(picture);
        if(location!=null) {
            chatRequest.setLat(location.getLatitude());
            chatRequest.setLng(location.getLongitude());
        }
        chatRequest.setR(userId);
        // Reads sendUser.getType(), so sendUser must be set by the constructor or by the first
        // load before anything is sent.
        chatRequest.setRt(sendUser.getType());
        chatRequest.setTs(Calendar.getInstance().getTimeInMillis());
        chatRequest.setUniqueId(uniqueId);
        process(3);
        if(!Utils.isConnected(baseActivity))
            noNetworkSendData();
    }

    /**
     * The callback of one send. A later send replaces the chatRequest field, so while this send's
     * reply is handled the field holds the request the reply belongs to: a send that failed for
     * network reasons then queues itself and not the latest one.
     */
    private class SendCallBack implements APICallBack {
        private final ChatRequest request;

        SendCallBack(ChatRequest request) {
            this.request = request;
        }

        @Override
        public Context getContext() {
            return ChatDetailDialog.this.getContext();
        }

        @Override
        public Object getEntity(int requestType) {
            return ChatDetailDialog.this.getEntity(requestType);
        }

        @Override
        public void onResponse(GenericResponse resp, APIError err, int requestType) {
            // The field is restored after the shared handler returns, so it again points to the
            // newest send for later sendChat or queue calls.
            ChatRequest latest = chatRequest;
            chatRequest = request;
            ChatDetailDialog.this.onResponse(resp, err, requestType);
            chatRequest = latest;
        }

        @Override
        public void onRequestTimeOut() {
            ChatDetailDialog.this.onRequestTimeOut();
        }

        @Override
        public void onNetworkErrorClose() {
            ChatDetailDialog.this.onNetworkErrorClose();
        }

        @Override
        public boolean isAvailable() {
            return ChatDetailDialog.this.isAvailable();
        }

        @Override
        public void onLogOut(int requestType) {
            ChatDetailDialog.this.onLogOut(requestType);
        }

        @Override
        public void process(int requestType) {
            ChatDetailDialog.this.process(requestType);
        }
    }

    /**
     * Runs 100 ms later so getLastVisiblePosition sees the list laid out after the notify or
     * setSelection calls that come before most callers. At the bottom it clears the unseen count
     * and hides the arrow; with an empty list the arrow is shown.
     */
    private void bottomArrowVisibility(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(chatDetailList.size()>0 && lv_chat.getLastVisiblePosition()==chatDetailList.size()-1){
                    bottomMsgInvisible=0;
                    rl_bottom_arrow.setVisibility(View.GONE);
                }else
                    rl_bottom_arrow.setVisibility(View.VISIBLE);

                // The badge is shown only while received rows are counted as unseen.
                if(bottomMsgInvisible!=0) {
                    rl_msg_count.setVisibility(View.VISIBLE);
                    tv_msg_count.setText(String.valueOf(bottomMsgInvisible));
                }else
                    rl_msg_count.setVisibility(View.GONE);
            }
        },100);
    }

    /**
     * Marks the first row of each day group so a day header is drawn above it. The first row is
     * always marked. After that, a row is marked when its full date differs from the previous
     * row.
     */
    private void timeChange(){
        // Every flag is cleared first, so an empty list keeps no stale headers. Rows inserted at
        // index 0 are then grouped again together with the existing rows.
        for(ChatDetails chatDetails:chatDetailList)
            chatDetails.setTimeChange(false);
        if(chatDetailList.size()>0){
            int count=0;
            String date=null;
            for(ChatDetails chatDetails:chatDetailList){
                if(count==0){
                    // Days are compared as formatted strings, so two rows at 09:00 and 21:00 on
                    // the same local day get the same string and only the first is marked.
                    date=convertLongToDate(chatDetails.getTs(),MMMM_DD_YYYY);
                    chatDetails.setTimeChange(true);
                }else if(convertLongToDate(chatDetails.getTs(),MMMM_DD_YYYY).equals(date)){
                    chatDetails.setTimeChange(false);
                }else{
                    chatDetails.setTimeChange(true);
                    date=convertLongToDate(chatDetails.getTs(),MMMM_DD_YYYY);
                }
                count=count+1;
            }
        }
    }

    /**
     * Codes 0 to 2 ask for chat details of userId with a direction and a timestamp; code 3 sends
     * chatRequest. Only codes 0 and 2 show a loader.
     */
    @Override
    public void process(int requestType) {
        switch (requestType){
            case 0:
                pb_center_loader.setVisibility(View.VISIBLE);
                // The first load asks for messages before afterTimeStamp, which onCreate set to
                // the current time.
                TrackAPIManager.getInstance().chatDetails(instance,application.getCurrentUser(),userId,BEFORE,afterTimeStamp,requestType);
                break;

            case 1:
                // Polling asks for messages after afterTimeStamp and shows no loader.
                TrackAPIManager.getInstance().chatDetails(instance,application.getCurrentUser(),userId,AFTER,afterTimeStamp,requestType);
                break;

            case 2:
                pb_top_loader.setVisibility(View.VISIBLE);
                // Older pages use beforeTimeStamp, which the scroll listener sets to the ts of the
                // first row.
                TrackAPIManager.getInstance().chatDetails(instance,application.getCurrentUser(),userId,BEFORE,beforeTimeStamp,requestType);
                break;

            case 3:
                // The SendCallBack is given the request as it is now, so its reply is handled with
                // that request even after later sends replace the field.
                TrackAPIManager.getInstance().sendChat(new SendCallBack(chatRequest),chatRequest,application.getCurrentUser(),requestType);
                break;
        }
    }

    /**
     * The remaining callback methods return fixed values or do nothing. SendCallBack forwards to
     * them, so sends behave the same way.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onPermissionReceived(int requestCode) {
        // Code 1 is the request code used in confirmLocEnable; the other is the camera click's.
        if(requestCode==1)
            sendLocation();
        else if(requestCode==com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_CAMERA)
            startCamera();
    }

    /**
     * Reacts only to the crop screen's request code. A successful crop is uploaded, and an error
     * shows the UCrop error message or a general error text.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode== CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                uploadImage(resultUri);
            }else if(resultCode== CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                // UCrop.getError is read from the result intent; a null intent or missing message
                // falls back to the general error string.
                if(data!=null && UCrop.getError(data)!=null && UCrop.getError(data).getMessage()!=null)
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(),Toast.LENGTH_SHORT);
                else
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.error)),Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Creates a compressed bitmap from the cropped image. If that yields null, nothing is shown or
     * sent; otherwise a sent row is added at once and the picture is sent once the bitmap is
     * encoded.
     */
    private void uploadImage(Uri imageUri){
        Bitmap cropedImage= ImagePickHelper.comparesBitmap(imageUri,baseActivity);
             if(cropedImage!=null){
                 String uniqueId=Calendar.getInstance().getTimeInMillis()+userId;
                 chatDetailList.add(new ChatDetails(IMAGE,Calendar.getInstance().getTimeInMillis(),null,null,sendUser.getType(),true,null,ImagePickHelper.getImageUri(baseActivity, cropedImage).toString(),0,uniqueId,cropedImage));
                 chatDetailAdaptor.notifyDataSetChanged();
                 lv_chat.setSelection(chatDetailList.size() - 1);
                 bottomArrowVisibility();
                 // The send happens in the callback, after Utils.bitMapToString has produced the
                 // string, and the uniqueId captured here ties the request to the row added above.
                 Utils.bitMapToString(cropedImage,new OnPostResult(){

                     @Override
                     public void sendResult(String data) {
                         sendChat(IMAGE,null,data,null,uniqueId);
                     }
                 });
             }
    }

    /**
     * Returns a solid rounded rectangle for text bubbles. The per-corner radii of 15 set last
     * replace the single radius of 10.
     */
    private GradientDrawable setBackgroundColor(int color){
        GradientDrawable gdDefault = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color,color});
        gdDefault.setCornerRadius(10f);
        float c=15f;
        gdDefault.setCornerRadii(new float[] {c,c,c,c,c,c,c,c});
        return gdDefault;
    }

    /**
     * A LOCATION row opens the map at its coordinates. Any other non-null type opens ImageViewer
     * with the picture under the "data" extra, and a null type does nothing.
     */
    private void imageViewer(String type,Double lat,Double lng,String picture){
        if(type!=null) {
            if (type.equals(LOCATION)) {
                MapModel mapModel = new MapModel(lat, lng, null, null, null);
                baseActivity.showOnMap(mapModel);
            } else {
                Intent i = new Intent(baseActivity, ImageViewer.class);
                i.putExtra("data", picture);
                baseActivity.startActivityForResult(i, 0);
            }
        }
    }

    /**
     * One dialog is kept and reused; a call while it is showing is ignored. Its content and
     * listeners are set again on each show, and OK checks the location settings before closing it.
     */
    private void locShareDialog(){
        if(locShareDialog!=null && locShareDialog.isShowing())
            return;
        if(locShareDialog==null) {
            locShareDialog = new Dialog(baseActivity);
            locShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        locShareDialog.setContentView(R.layout.dialog_chat_share_loc);
        locShareDialog.show();

        locShareDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locShareDialog.dismiss();
            }
        });

        locShareDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLocEnable();
                locShareDialog.dismiss();
            }
        });

    }

    private void confirmLocEnable(){
        // -1 asks for the location permission with request code 1. Location off and battery-saving
        // mode only show a message. Any other mode sends the location right away.
        int locMode=Utils.getLocationMode(baseActivity);
        if(locMode==-1){
            baseActivity.permissionReceived=this;
            ActivityCompat.requestPermissions(baseActivity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
        else if(locMode==Settings.Secure.LOCATION_MODE_OFF)
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.location_disabled)),baseActivity);
        else if(locMode==Settings.Secure.LOCATION_MODE_BATTERY_SAVING)
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.GPS_battery_mode)),baseActivity);
        else
            sendLocation();
    }

    /**
     * Opens the waiting dialog at once and reads the location three seconds later. While mock
     * locations are reported enabled, nothing is sent and the waiting dialog is left to its
     * countdown.
     */
    private void sendLocation(){
        location=null;
        dialogNoLocation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                location=getLastKnownLocation();
                if(!Utils.isMockLocationEnabled(baseActivity)) {
                    if(location!=null) {
                        if(dialogNoLocation!=null && dialogNoLocation.isShowing()){
                            dialogNoLocation.dismiss();
                            dialogNoLocation=null;
                        }
                        // The local row and the request use the same unique id, like text and
                        // image sends, so polling can match the echo.
                        String uniqueId=Calendar.getInstance().getTimeInMillis()+userId;
                        chatDetailList.add(new ChatDetails(LOCATION,Calendar.getInstance().getTimeInMillis(),location.getLatitude(),location.getLongitude(),sendUser.getType(),true,null,null,0,uniqueId,null));
                        chatDetailAdaptor.notifyDataSetChanged();
                        lv_chat.setSelection(chatDetailList.size() - 1);
                        bottomArrowVisibility();
                        sendChat(LOCATION,null,null,location,uniqueId);
                    }else
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_location_found)),Toast.LENGTH_SHORT);

                }
            }
        },3000);
    }

    /**
     * Checks every enabled provider and keeps the fix with the smallest accuracy value. It returns
     * null when no provider has a fix or when either fine or coarse location permission is
     * missing.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager)baseActivity.getSystemService(Context.LOCATION_SERVICE );
        List<String> providers = mLocationManager.getProviders(true);
        location=null;
        if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null)
                    continue;
                // A smaller accuracy value wins; for example, a 12 m fix replaces a 40 m fix.
                if (location == null || l.getAccuracy() < location.getAccuracy())
                        location = l;
            }
        }
        return location;
    }

    /**
     * Builds a static map image URL, centred and marked at the coordinates with zoom 15 and a
     * 300x300 size. It returns null when either coordinate is missing, and the adapter calls it
     * only with both present.
     */
    private String getImage(Double latitude,Double longitude){
        String image_url = null;
        if (latitude != null && longitude != null) {
            String location = latitude + "," + longitude;
            image_url = "https://maps.googleapis.com/maps/api/staticmap?center=" + location + "&markers=color:red%7Clabel:C%7C" + location + "&zoom=15&size=300x300";
        }
        return image_url;
    }

    /**
     * time is unboxed, so it must not be null. The text uses the device's default locale and time
     * zone, and is upper-cased so month names compare and display the same way.
     */
    private String convertLongToDate(Long time,String format) {
        Date date = new Date(time);
        return DateFormat.format(format, date).toString().toUpperCase();
    }

    /**
     * Draws each row of chatDetailList. Sent rows use the right-hand layout with a status icon and
     * received rows the left-hand one, and each shows a text bubble, a picture or a map image.
     */
    public class ChatDetailAdaptor extends BaseAdapter {
        /**
         * Points to the holder of the view currently being bound; getView replaces it on each
         * call.
         */
        InfoHolder holder=new InfoHolder();

        @Override
        public int getCount() {
            return chatDetailList.size();
        }

        @Override
        public ChatDetails getItem(int arg0) {
            return chatDetailList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChatDetails chatDetails = getItem(position);
            // A new row view is inflated only when there is none to recycle; a recycled view gets
            // its holder back from the tag.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.create_chat_detail, null);
                holder = new InfoHolder();
                holder.tv_day= convertView.findViewById(R.id.tv_day);
                holder.rl_left_msg=convertView.findViewById(R.id.rl_left_msg);
                holder.tv_left_msg=convertView.findViewById(R.id.tv_left_msg);
                holder.rl_right_msg=convertView.findViewById(R.id.rl_right_msg);
                holder.tv_right_msg=convertView.findViewById(R.id.tv_right_msg);
                holder.tv_right_date=convertView.findViewById(R.id.tv_right_date);
                holder.iv_left_arrow=convertView.findViewById(R.id.iv_left_arrow);
                holder.iv_right_arrow=convertView.findViewById(R.id.iv_right_arrow);
                holder.rl_right_image_view=convertView.findViewById(R.id.rl_right_image_view);
                holder.iv_right_picture=convertView.findViewById(R.id.iv_right_picture);
                holder.iv_right_location=convertView.findViewById(R.id.iv_right_location);
                holder.rl_right_text_view=convertView.findViewById(R.id.rl_right_text_view);
                holder.rl_left_text_view=convertView.findViewById(R.id.rl_left_text_view);
                holder.rl_left_image_view=convertView.findViewById(R.id.rl_left_image_view);
                holder.iv_left_picture=convertView.findViewById(R.id.iv_left_picture);
                holder.iv_left_location=convertView.findViewById(R.id.iv_left_location);
                holder.iv_right_status=convertView.findViewById(R.id.iv_right_status);
                holder.rl_left_picture=convertView.findViewById(R.id.rl_left_picture);
                holder.rl_left_location=convertView.findViewById(R.id.rl_left_location);
                holder.rl_right_picture=convertView.findViewById(R.id.rl_right_picture);
                holder.rl_right_location=convertView.findViewById(R.id.rl_right_location);
                holder.rl_right_img_pb_loader=convertView.findViewById(R.id.rl_right_img_pb_loader);
                holder.rl_right_loc_pb_loader=convertView.findViewById(R.id.rl_right_loc_pb_loader);
                holder.rl_left_img_pb_loader=convertView.findViewById(R.id.rl_left_img_pb_loader);
                holder.rl_left_loc_pb_loader=convertView.findViewById(R.id.rl_left_loc_pb_loader);
                holder.tv_left_date=convertView.findViewById(R.id.tv_left_date);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            String bg_color;
            // The colour of sent bubbles comes from the app config: the header bg colour when isBg
            // is true, otherwise the slider colour. It must be a string Color.parseColor accepts.
            if(application.getConfig().getUi().isBg())
                bg_color=application.getConfig().getUi().getColors().getHeader().getBg();
            else
                bg_color=application.getConfig().getUi().getColors().getHeader().getSlider();
            if(chatDetails.getType()!=null) {
                if (chatDetails.isSender()) {
                    holder.rl_left_msg.setVisibility(View.GONE);
                    holder.rl_right_msg.setVisibility(View.VISIBLE);
                    switch (chatDetails.getType()) {
                        case IMAGE:
                            holder.rl_right_image_view.setVisibility(View.VISIBLE);
                            holder.rl_right_text_view.setVisibility(View.GONE);
                            holder.rl_right_picture.setVisibility(View.VISIBLE);
                            holder.rl_right_location.setVisibility(View.GONE);
                            if(chatDetails.getPicture()!=null) {
                                // A row added from a local crop draws the bitmap it carries and
                                // skips the network load.
                                if(chatDetails.getLocalPicture()!=null){
                                    holder.iv_right_picture.setImageBitmap(chatDetails.getLocalPicture());
                                }else {
                                    loadPicassoImg(chatDetails.getPicture(), R.drawable.ic_loading_img, R.drawable.ic_img_error, holder.iv_right_picture, holder.rl_right_img_pb_loader);
                                }
                            }
                            break;

                        case LOCATION:
                            holder.rl_right_image_view.setVisibility(View.VISIBLE);
                            holder.rl_right_text_view.setVisibility(View.GONE);
                            holder.rl_right_picture.setVisibility(View.GONE);
                            holder.rl_right_location.setVisibility(View.VISIBLE);
                            if(chatDetails.getLat()!=null && chatDetails.getLng()!=null) {
                                loadPicassoImg(getImage(chatDetails.getLat(), chatDetails.getLng()), R.drawable.ic_loading_map, R.drawable.ic_map_error, holder.iv_right_location, holder.rl_right_loc_pb_loader);
                            }
                            break;

                        case TEXT:
                            holder.rl_right_image_view.setVisibility(View.GONE);
                            holder.rl_right_text_view.setVisibility(View.VISIBLE);
                            holder.tv_right_msg.setText(chatDetails.getText());
                            holder.tv_right_msg.setBackground(setBackgroundColor(Color.parseColor(bg_color)));
                            if(Utils.isColorDark(Color.parseColor(bg_color)))
                                holder.tv_right_msg.setTextColor(Color.WHITE);
                            else
                                holder.tv_right_msg.setTextColor(Color.BLACK);
                            holder.iv_right_arrow.setColorFilter(Color.parseColor(bg_color));
                            break;
                    }
                    // Every sent row shows its time and a status icon taken from getState.
                    holder.tv_right_date.setText(convertLongToDate(chatDetails.getTs(),HH_MM_AA));
                    msgStateUpdate(holder.iv_right_status,chatDetails.getState());
                } else {
                    holder.rl_right_msg.setVisibility(View.GONE);
                    holder.rl_left_msg.setVisibility(View.VISIBLE);
                    switch (chatDetails.getType()) {
                        case IMAGE:
                            holder.rl_left_image_view.setVisibility(View.VISIBLE);
                            holder.rl_left_text_view.setVisibility(View.GONE);
                            holder.rl_left_picture.setVisibility(View.VISIBLE);
                            holder.rl_left_location.setVisibility(View.GONE);
                            if(chatDetails.getPicture()!=null) {
                                loadPicassoImg(chatDetails.getPicture(), R.drawable.ic_loading_img, R.drawable.ic_img_error, holder.iv_left_picture, holder.rl_left_img_pb_loader);
                                break;
                            }
                            // without a picture this falls through to the location layout

                        case LOCATION:
                            holder.rl_left_image_view.setVisibility(View.VISIBLE);
                            holder.rl_left_text_view.setVisibility(View.GONE);
                            holder.rl_left_picture.setVisibility(View.GONE);
                            holder.rl_left_location.setVisibility(View.VISIBLE);
                            if(chatDetails.getLat()!=null && chatDetails.getLng()!=null) {
                                loadPicassoImg(getImage(chatDetails.getLat(), chatDetails.getLng()), R.drawable.ic_loading_map, R.drawable.ic_map_error, holder.iv_left_location, holder.rl_left_loc_pb_loader);
                            }
                            break;

                        case TEXT:
                            holder.rl_left_image_view.setVisibility(View.GONE);
                            holder.rl_left_text_view.setVisibility(View.VISIBLE);
                            holder.tv_left_msg.setText(chatDetails.getText());
                            holder.tv_left_msg.setBackground(setBackgroundColor(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray)));
                            holder.tv_left_msg.setTextColor(Color.BLACK);
                            holder.iv_left_arrow.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                            break;
                    }
                    holder.tv_left_date.setText(convertLongToDate(chatDetails.getTs(),HH_MM_AA));
                }
            }
            // Listeners are set again on each bind, because a recycled view would otherwise open
            // the row it showed before.
            holder.rl_right_image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewer(chatDetails.getType(),chatDetails.getLat(),chatDetails.getLng(),chatDetails.getPicture());
                }
            });
            holder.rl_left_image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewer(chatDetails.getType(),chatDetails.getLat(),chatDetails.getLng(),chatDetails.getPicture());
                }
            });
            // The day header appears only on rows that timeChange marked.
            msgDayChange(chatDetails,holder.tv_day);
            return convertView;
        }


        /**
         * Holds the views of one row layout so they are looked up once per inflated view.
         */
        class InfoHolder {
            private FontTextView tv_day, tv_left_date, tv_left_msg, tv_right_msg, tv_right_date;
            private ImageView iv_left_arrow, iv_right_arrow, iv_right_status;
            private CustomImageView iv_right_picture, iv_right_location, iv_left_picture, iv_left_location;
            private RelativeLayout rl_left_picture, rl_left_location, rl_right_picture, rl_right_location,
                    rl_right_img_pb_loader, rl_right_loc_pb_loader, rl_left_img_pb_loader, rl_left_loc_pb_loader,
                    rl_left_image_view, rl_left_text_view, rl_right_text_view, rl_right_image_view,
                    rl_left_msg, rl_right_msg;
        }
    }

    /**
     * pb_loader is the loading overlay. It is shown until Picasso reports success or error.
     */
    private void loadPicassoImg(String file,int placeHolder, int error,ImageView img,RelativeLayout pb_loader){
        // The overlay is shown before the request and hidden again in both callbacks.
        pb_loader.setVisibility(View.VISIBLE);
        Picasso.with(baseActivity)
                .load(file)
                .placeholder(placeHolder)
                .fit()
                .centerCrop()
                .into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        pb_loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        pb_loader.setVisibility(View.GONE);
                        // On failure the error drawable replaces the placeholder.
                        img.setImageDrawable(baseActivity.getResources().getDrawable(error));
                    }
                });
    }

    /**
     * States 0 to 3 each set an icon and tint; state 3 uses a different tint from the others. Any
     * other value hides the icon.
     */
    private void msgStateUpdate(ImageView iv,int state){
        switch (state){
            case 0:
                iv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.msg_chat));
                iv.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                break;
            case 1:
                iv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.single_tick));
                iv.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                break;
            case 2:
                iv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.double_tick));
                iv.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                break;
            case 3:
                iv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.double_tick));
                iv.setColorFilter(Color.parseColor("#51AC34"));
                break;
            default:
                iv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * For a marked row it shows "today" when the date matches the current date, "yesterday" when
     * it matches the day before, and otherwise the full date. Unmarked rows, or rows without ts,
     * hide the header.
     */
    private void msgDayChange(ChatDetails chatDetails,FontTextView tv){
        if(chatDetails.isTimeChange() && chatDetails.getTs() != null){
            tv.setVisibility(View.VISIBLE);
            Calendar now= Calendar.getInstance();
            Calendar calender= Calendar.getInstance();
            calender.setTime(new Date(chatDetails.getTs()));
            String date;
            if(now.get(Calendar.DATE)==calender.get(Calendar.DATE) && now.get(Calendar.MONTH)==calender.get(Calendar.MONTH) && now.get(Calendar.YEAR)==calender.get(Calendar.YEAR))
                date=Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.today));
            else {
                // Calendar.add rolls across month and year boundaries, so on the first day of a
                // month "yesterday" is the last day of the previous month.
                now.add(Calendar.DATE, -1);
                if(now.get(Calendar.DATE)==calender.get(Calendar.DATE) && now.get(Calendar.MONTH)==calender.get(Calendar.MONTH) && now.get(Calendar.YEAR)==calender.get(Calendar.YEAR))
                    date=Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.yesterday));
                else
                    date=convertLongToDate(chatDetails.getTs(),MMMM_DD_YYYY);
            }
            tv.setText(date);
        }
        else
            tv.setVisibility(View.GONE);
    }

    /**
     * One waiting dialog is kept and reused, and a call while it is showing is ignored. It starts
     * the countdown and the spinner and colours its parts from the config header colours.
     */
    private void dialogNoLocation() {
        if (dialogNoLocation != null && dialogNoLocation.isShowing())
            return;
        if (dialogNoLocation == null) {
            dialogNoLocation = new Dialog(baseActivity);
            dialogNoLocation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialogNoLocation.setContentView(R.layout.dialog_no_location);
        dialogNoLocation.show();
        dialogNoLocation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout rl_first_header= dialogNoLocation.findViewById(R.id.rl_first_header);
        // tv_time_count and iv_loader are fields because the countdown runnable and the animation
        // methods use them after this method returns.
        tv_time_count= dialogNoLocation.findViewById(R.id.tv_time_count);
        FontTextView tv_second= dialogNoLocation.findViewById(R.id.tv_second);
        iv_loader= dialogNoLocation.findViewById(R.id.iv_loader);
        ImageView iv_circle= dialogNoLocation.findViewById(R.id.iv_circle);
        iv_loader.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.loader));
        // Rotates the loader around its own centre.
        rotateAnimation = new RotateAnimation(0.0F, 360.0F,Animation.RELATIVE_TO_SELF,0.5F,Animation.RELATIVE_TO_SELF,0.5F);
        // startRepeatingTaskLoc on the next line ticks at once, so the 20 written here is replaced
        // by 19 immediately and zero is reached about 19 seconds later.
        tv_time_count.setText(String.valueOf(timeCount));
        startRepeatingTaskLoc();
        loaderAnimationStart();

        FontTextView tv_heading= dialogNoLocation.findViewById(R.id.tv_heading);
        rl_first_header.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(),tv_time_count);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(),tv_second);
        tv_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_loader.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

        // Dismissing by any path stops the spinner, removes the countdown and resets it to 20 for
        // the next show.
        dialogNoLocation.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                loaderAnimationClose();
                removeCallBackLoc();
                timeCount=20;
            }
        });
    }

    /**
     * Runs the first tick immediately; each tick then re-posts itself one second later.
     */
    private void startRepeatingTaskLoc(){
        mStatusCheckerLoc.run();
    }

    private void removeCallBackLoc(){
        if (mHandlerLoc != null) {
            mHandlerLoc.removeCallbacks(mStatusCheckerLoc);
        }
    }


    /**
     * Set by dialogNoLocation each time the waiting dialog is shown.
     */
    private ImageView iv_loader;
    private RotateAnimation rotateAnimation;
    private FontTextView tv_time_count;

    /**
     * One turn per second, linear and repeated without end until loaderAnimationClose cancels it.
     */
    private void loaderAnimationStart() {
        if(rotateAnimation!=null){
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            iv_loader.startAnimation(rotateAnimation);
        }
    }

    /**
     * Cancel stops the animation and reset returns it to its start state, so the next start begins
     * from 0 degrees.
     */
    private void loaderAnimationClose(){
        if(rotateAnimation!=null) {
            rotateAnimation.cancel();
            rotateAnimation.reset();
        }
    }
}
