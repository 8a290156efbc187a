/*
 * Shows one broadcast's message thread in a dialog, loads it from the server, polls for newer rows
 * every five seconds, and sends text, photo, PDF and location messages. process(int) starts one of
 * five API requests chosen by request code (0 first page, 1 poll for newer rows, 2 older page, 3
 * send, 4 delete), and onResponse merges each reply into chatDetailList, the one list
 * ChatDetailAdaptor renders. An outgoing message is appended to that list first under a unique id
 * made of the current time plus broadcastId, and a later poll row carrying the same unique id
 * overwrites the local copy. Photos and PDFs pass through S3Uploader and a caption dialog before
 * the send, and location sharing adds a permission check, a countdown dialog and the same caption
 * dialog. Camera, file-picker and permission results reach the host activity, which passes them
 * back through onActivityResult and onPermissionReceived.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.FileManager;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.helper.PicassoImageLoader;
import com.cyrobex.track.model.BroadcastDetail;
import com.cyrobex.track.model.BroadcastList;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.request.BroadcastMessageRequest;
import com.cyrobex.track.request.ChatRequest;
import com.cyrobex.track.response.BroadCastDetailResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cropper.CropImage;
import com.cropper.CropImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener, as the APICallBack for polls, page loads and deletes, and as
 * the PermissionReceiver that the host activity calls after a permission request started here.
 * Sends do not use this object directly: each one gets its own SendCallBack, which forwards back
 * into onResponse.
 */
public class BroadcastDetailDialog extends GenericDialog implements View.OnClickListener,APICallBack,PermissionReceiver{
    private TrackApplication application;
    private BaseActivity baseActivity;
    private BroadcastList broadcastList;
    /**
     * Built once in onCreate and bound to lv_chat; it reads chatDetailList on every bind, so every
     * change to that list must be followed by notifyDataSetChanged on the UI thread.
     */
    private ChatDetailAdaptor chatDetailAdaptor;
    private ListView lv_chat;
    private ProgressBar pb_top_loader,pb_center_loader;
    private String broadcastId;
    private static final String DD = "dd";
    private static final String HH_MM_AA = "hh:mm aa";
    private static final String MMMM_DD_YYYY = "MMMM dd, yyyy";
    public static final int ATTACHMENT_LOAD = 23;
    private static final String PDF = "PDF";
    private static final String IMAGE = "IMAGE";
    private static final String TEXT = "TEXT";
    private static final String BEFORE = "BEFORE";
    private static final String AFTER = "AFTER";
    private FontEditTextView et_msg;
    /**
     * afterTimeStamp is the cursor for polls (code 1) and for the first page (code 0);
     * beforeTimeStamp is the cursor for loading older rows (code 2); receiverLastTime keeps the ts
     * of the last row seen whose isD() is false, and is the value afterTimeStamp is moved to after
     * each merge.
     */
    private Long afterTimeStamp, beforeTimeStamp, receiverLastTime;
    private Location location;
    private Dialog addTitlePDFDialog;
    /**
     * Poll interval in milliseconds: 5 * 1000 = 5000, used both for the first delay and for each
     * repeat of mStatusChecker.
     */
    private static final int FIVE_SECOND_DELAY = 5 * 1000;
    private ImageView iv_loader;
    private RotateAnimation rotateAnimation;
    private Dialog locShareDialog,dialogNoLocation;
    private RelativeLayout rl_bottom_arrow, rl_msg_count;
    private FontTextView tv_msg_count,tv_time_count;
    /**
     * The request of the latest send. sendChat overwrites it, process(3) sends it, and
     * noNetworkSendData queues whichever request it holds at the time of the call.
     */
    private BroadcastMessageRequest chatRequest;
    private static final String LOCATION = "LOCATION";
    private List<BroadcastDetail> chatDetailList = new ArrayList<>();
    private S3Uploader s3uploaderObj;
    private Handler mHandler = new Handler();
    /**
     * Gate for the scroll-to-top loader. It starts false so nothing older is asked for before the
     * first page arrives; the first-page reply sets it from isHm(), and it is cleared again as
     * soon as an older-page request goes out.
     */
    private boolean beforeHasMore = false;
    /**
     * Count of incoming rows appended by polls while the last row was off screen;
     * bottomArrowVisibility shows it on the green badge and resets it to zero once the list is
     * scrolled to the last row.
     */
    private int bottomMsgInvisible = 0;
    /**
     * Sends waiting for a retry, keyed by their unique id. A LinkedHashMap keeps the order in
     * which they were first queued, and putting the same unique id again replaces the value
     * without adding a second entry, so one message is queued at most once.
     */
    private LinkedHashMap<String, BroadcastMessageRequest> chatRequestMap = new LinkedHashMap<>();
    /**
     * Arguments for requests that need more than a request code; deletePost stores the message id
     * under key 4 right before process(4) reads it back.
     */
    private Map<Integer, Object> data = new HashMap<>();
    /**
     * Poll loop. The finally block reschedules the next run even if process(1) throws, and
     * removeCallbacks before postDelayed keeps at most one pending copy on mHandler. Only
     * stopRepeatingTask ends the loop.
     */
    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                process(1);
            } finally {
                mHandler.removeCallbacks(mStatusChecker);
                mHandler.postDelayed(mStatusChecker, FIVE_SECOND_DELAY);
            }
        }
    };
    private BroadcastDetailDialog instance;
    /**
     * Caption filter: if any character in the inserted span is not a letter or digit the whole
     * span is replaced by "", and returning null accepts it unchanged. Typing "a" passes; pasting
     * "ab c" inserts nothing because of the space, so captions can hold no spaces or punctuation.
     */
    InputFilter alphanumericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * The context must be a BaseActivity, since it is cast straight away and its application cast
     * to TrackApplication. With a non-null broadcastList the id comes from that object and the
     * header can be filled; with null, broadCastId is used and updateHeader leaves the header
     * untouched. requestFeature has to run here, before onCreate sets the content view.
     */
    public BroadcastDetailDialog(@NonNull Context context, BroadcastList broadcastList, String broadCastId) {
        super(context);
        instance = this;
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // ADJUST_RESIZE shrinks the window when the keyboard opens so the input bar stays visible;
        // STATE_ALWAYS_HIDDEN keeps the keyboard closed when the dialog first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(broadcastList != null) {
            this.broadcastList = broadcastList;
            this.broadcastId = broadcastList.getId();
        }else{
            this.broadcastId = broadCastId;
        }
        // One uploader is shared by every photo and PDF upload from this dialog.
        s3uploaderObj = new S3Uploader(baseActivity);
    }

    /**
     * Builds the views, wires the buttons and sends the first-page request. Both timestamps are
     * set to the current time before process(0), so the first request asks for rows BEFORE now.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_broadcast_details);
        lv_chat = (ListView) findViewById(R.id.lv_messages);
        // With TRANSCRIPT_MODE_NORMAL the list follows new rows to the bottom only when its last
        // row is already visible, which leaves a user who has scrolled up where they are.
        lv_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        afterTimeStamp = Calendar.getInstance().getTimeInMillis();
        receiverLastTime = Calendar.getInstance().getTimeInMillis();
        ImageView iv_bottom_arrow = (ImageView) findViewById(R.id.iv_bottom_arrow);
        pb_center_loader = (ProgressBar) findViewById(R.id.pb_center_loader);
        pb_top_loader = (ProgressBar) findViewById(R.id.pb_top_loader);
        rl_bottom_arrow = (RelativeLayout) findViewById(R.id.rl_bottom_arrow);
        rl_msg_count = (RelativeLayout) findViewById(R.id.rl_msg_count);
        ImageView iv_msg_count_bg = (ImageView) findViewById(R.id.iv_msg_count_bg);
        tv_msg_count = (FontTextView) findViewById(R.id.tv_msg_count);
        tv_msg_count.setTypeface(null, Typeface.BOLD);
        et_msg = (FontEditTextView) findViewById(R.id.et_msg);
        iv_bottom_arrow.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
        iv_msg_count_bg.setColorFilter(Color.parseColor("#32CD32"));
        findViewById(R.id.iv_send).setOnClickListener(instance);
        findViewById(R.id.iv_keypad).setOnClickListener(instance);
        findViewById(R.id.iv_camera).setOnClickListener(instance);
        findViewById(R.id.iv_location).setOnClickListener(instance);
        findViewById(R.id.iv_pdf).setOnClickListener(instance);
        findViewById(R.id.rl_bottom_arrow).setOnClickListener(instance);
        findViewById(R.id.iv_dismiss).setOnClickListener(instance);
        findViewById(R.id.tv_user_name).setOnClickListener(this);
        // The adapter has to be attached before process(0), because the reply handler calls
        // notifyDataSetChanged and setSelection on it.
        chatDetailAdaptor = new ChatDetailAdaptor();
        lv_chat.setAdapter(chatDetailAdaptor);
        process(0);
        // Every scroll event refreshes the bottom arrow and badge, and reaching the very top of
        // the list can start an older-page load.
        lv_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                bottomArrowVisibility();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                bottomArrowVisibility();
                // The top is reached only when row 0 is the first visible row and its top edge
                // sits at offset 0; a partly hidden row 0 with a top of, say, -12 does not trigger
                // a load.
                if (firstVisibleItem == 0) {
                    View v = view.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {
                        if (v != null) {
                            // Scrolled to the top: load older messages
                            if (beforeHasMore) {
                                // Cleared before the request goes out, because onScroll keeps
                                // firing while the list rests at the top; without it each event
                                // would send another code 2 request for the same page.
                                beforeHasMore = false;
                                if (chatDetailList != null && chatDetailList.size() > 0) {
                                    // The oldest row's ts becomes the cursor, so the server is
                                    // asked for rows before the first one already listed.
                                    beforeTimeStamp = chatDetailList.get(0).getTs();
                                    process(2);
                                }
                            }
                        }
                    }
                }
            }
        });
        updateHeader();
        LinearLayout rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        // The send bar is shown or hidden by Utils.getPermissionVisibility for the
        // broadcast_msg_send permission string, so users without it can read but not post.
        rl_bottom.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.broadcast_msg_send)));
    }

    /**
     * Fills the header icon and title from broadcastList; when the dialog was opened with only an
     * id this does nothing.
     */
    private void updateHeader() {
        if (broadcastList != null) {
            ImageView iv_icon = (ImageView) findViewById(R.id.iv_icon);
            FontTextView tv_user_name = (FontTextView) findViewById(R.id.tv_user_name);
            // A thumbnail is loaded through Picasso, fitted, center-cropped and drawn through
            // RoundedTransformation, with the group icon as placeholder; without a thumbnail the
            // group icon is shown directly.
            if (broadcastList.getThumb() != null) {
                Picasso.with(baseActivity).load(broadcastList.getThumb()).fit().
                        centerCrop().transform(new RoundedTransformation(300, 1)).
                        placeholder(baseActivity.getResources().getDrawable(R.drawable.ic_group_user)).into(iv_icon);
            } else {
                iv_icon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.ic_group_user));
            }
            tv_user_name.setText(broadcastList.getTitle());
        }
    }

    @Override
    public void onClick(View view) {
        // Routes every button wired in onCreate by view id.
        switch (view.getId()) {
            case R.id.iv_dismiss:
                // Polling is stopped before dismiss, because dismiss does not go through cancel
                // and the handler would otherwise keep sending code 1 requests for a closed
                // dialog.
                stopRepeatingTask();
                instance.dismiss();
                break;
            case R.id.iv_location:
                locShareDialog();
                break;
            case R.id.tv_user_name:
                // Tapping the title hands the broadcast id to the activity's own broadcast dialog.
                baseActivity.showBroadcastDialog(broadcastId);
                break;
            case R.id.rl_bottom_arrow:
                // Jumps to the last row; bottomArrowVisibility then sees it visible, hides the
                // arrow and clears the unread count.
                lv_chat.setSelection(chatDetailList.size() - 1);
                bottomArrowVisibility();
                break;
            case R.id.iv_keypad:
                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput opens the keyboard when it is closed and closes it when it is
                // open.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;
            case R.id.iv_camera:
                // The camera flow needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is
                // missing both are requested and permissionReceived is pointed at this dialog so
                // the result comes back through onPermissionReceived with
                // REQUEST_PERMISSION_CAMERA.
                if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(baseActivity,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    baseActivity.permissionReceived = this;
                    ActivityCompat.requestPermissions(baseActivity,
                            new String[]{Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_CAMERA);
                }
                break;
            case R.id.iv_pdf:
                if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    loadPdf();
                } else {
                    baseActivity.permissionReceived = this;
                    // Request code 7 is the value onPermissionReceived checks to call loadPdf once
                    // READ_EXTERNAL_STORAGE is granted.
                    ActivityCompat.requestPermissions(baseActivity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            7);
                }
                break;
            case R.id.iv_send:
                // An empty input does nothing. Otherwise the message is added to the list and
                // shown at the bottom before the network call, so it appears without waiting for
                // the server.
                if (et_msg.getText().length() > 0) {
                    // Assign a client-side unique id
                    String uniqueId = Calendar.getInstance().getTimeInMillis() + broadcastId;
                    chatDetailList.add(new BroadcastDetail(TEXT, et_msg.getText().toString(), null,
                            null, true,
                            application.getCurrentUser().getFirstName() + " " + application.getCurrentUser().getLastName(),
                            Calendar.getInstance().getTimeInMillis(), 0, uniqueId, false,
                            false));
                    chatDetailAdaptor.notifyDataSetChanged();
                    lv_chat.setSelection(chatDetailList.size() - 1);
                    bottomArrowVisibility();
                    // sendChat reads the input text before the next step clears it; swapping the
                    // two would send an empty message.
                    sendChat(TEXT, et_msg.getText().toString(), null, null, uniqueId, null);
                    et_msg.setText(null);
                }
                break;
        }
    }



    private void loadPdf() {
        // Intent to pick pdf from file
        String[] mimeTypes = {"application/pdf"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        baseActivity.startActivityForResult(intent, ATTACHMENT_LOAD);
    }

    /**
     * Starts the cropper from the activity, so its result arrives with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE in onActivityResult.
     */
    private void startCamera() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON).start(baseActivity);
    }

    /**
     * Walks the list in order and keeps the ts of the last row whose isD() is false, writing it to
     * the field as it goes. For rows [isD false ts 10, isD true ts 20, isD false ts 30] it returns
     * 30. An empty list, or one with no such row, returns the previous field value unchanged.
     */
    private Long receiverLastTime(List<BroadcastDetail> chatDetailList) {
        if (chatDetailList.size() > 0) {
            for (BroadcastDetail chatDetail : chatDetailList) {
                if (!chatDetail.isD()) {
                    receiverLastTime = chatDetail.getTs();
                }
            }
        }
        return receiverLastTime;
    }

    /**
     * Removes any pending run before posting, so calling this twice still leaves one poll loop;
     * the first poll runs five seconds after the call.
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
     * Back press and outside touches cancel the dialog; polling is stopped here so the handler
     * does not outlive it.
     */
    @Override
    public void cancel() {
        super.cancel();
        stopRepeatingTask();
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        pb_top_loader.setVisibility(View.GONE);
        pb_center_loader.setVisibility(View.GONE);
        // Any reply to an older-page request re-enables paging; a successful one then sets the
        // flag from isHm().
        if (requestCode == 2) {
            beforeHasMore = true;
        }
        // A send that failed for network reasons, with or without a reply, is queued for retry.
        if (requestCode == 3 && (response == null || !response.isS()) && error != null && APIError.ErrorType.NETWORK_FAIL.equals(error.getErrorType())) {
            noNetworkSendData();
        }
        // A null response is not handled further; only the loader, paging and retry steps above
        // run for it.
        if (response != null) {
            if (response.isS()) {
                switch (requestCode) {
                    case 0:
                        // Each success branch acts only when Utils.handleResponse returns true.
                        // Constants.REFRESH_DATA is cleared by process before every request and
                        // set again by each handled success.
                        if (Utils.handleResponse(this, error, response, baseActivity, false, false, true, requestCode)) {
                            BroadCastDetailResponse broadCastDetailResponse = (BroadCastDetailResponse) response;
                            Constants.REFRESH_DATA = true;
                            if (broadCastDetailResponse.getData() != null && broadCastDetailResponse.getData().size() > 0) {
                                // A non-empty first page replaces the whole list; an empty one
                                // leaves it as it was, and polling still starts below.
                                chatDetailList.clear();
                                chatDetailList.addAll(broadCastDetailResponse.getData());
                                timeChange();
                                chatDetailAdaptor.notifyDataSetChanged();
                                lv_chat.setSelection(chatDetailList.size() - 1);
                                // The poll cursor moves to the newest row whose isD() is false, so
                                // the next code 1 request asks only for rows AFTER it.
                                afterTimeStamp = receiverLastTime(chatDetailList);
                            }
                            beforeHasMore = broadCastDetailResponse.isHm();
                            // Polling begins only after a first page has been handled
                            // successfully; a failed first load leaves the dialog without polling.
                            startRepeatingTask();
                        }
                        break;
                    case 1:
                        if (Utils.handleResponse(this, error, response, baseActivity, false, false, true, requestCode)) {
                            BroadCastDetailResponse broadCastDetailResponse = (BroadCastDetailResponse) response;
                            Constants.REFRESH_DATA = true;
                            // A successful poll is the point where queued sends are retried. Each
                            // retry gets a SendCallBack bound to its own request, so a retry that
                            // fails again for network reasons queues itself once more.
                            if (chatRequestMap != null && chatRequestMap.size() > 0) {
                                LinkedHashMap<String, BroadcastMessageRequest> chatRequest1 = new LinkedHashMap<>();
                                chatRequest1.clear();
                                chatRequest1.putAll(chatRequestMap);
                                for (Map.Entry<String, BroadcastMessageRequest> entry : chatRequest1.entrySet()) {
                                    BroadcastMessageRequest object = entry.getValue();
                                    // Each queued request is handed to sendBroadCast with request code
                                    // 3 and removed from chatRequestMap straight away. Iteration
                                    // runs over the copy chatRequest1, because removing from
                                    // chatRequestMap while looping over it would throw
                                    // ConcurrentModificationException.
                                    TrackAPIManager.getInstance().
                                            sendBroadCast(new SendCallBack(object), object,
                                                    application.getCurrentUser(), 3);
                                    chatRequestMap.remove(entry.getKey().toString());
                                }
                            }
                            if (broadCastDetailResponse.getData() != null && broadCastDetailResponse.getData().size() > 0) {
                                // Rows with isD() true are matched to local rows by unique id and
                                // copied over field by field, with "N/A" in place of a null type,
                                // data or unique id. Rows with isD() false are appended as new
                                // incoming messages.
                                for (BroadcastDetail chatDetail : broadCastDetailResponse.getData()) {
                                    // Delivered message: update the local copy matched by unique id
                                    if (chatDetail.isD()) {
                                        if (chatDetail.getUniqueId() != null) {
                                            for (BroadcastDetail chatDetail1 : chatDetailList) {
                                                if (chatDetail.getUniqueId().equals(chatDetail1.getUniqueId())) {
                                                    chatDetail1.setType(chatDetail.getType() == null ? "N/A" : chatDetail.getType());
                                                    chatDetail1.setData(chatDetail.getData() == null ? "N/A" : chatDetail.getData());
                                                    chatDetail1.setUniqueId(chatDetail.getUniqueId() == null ? "N/A" : chatDetail.getUniqueId());
                                                    chatDetail1.setTs(chatDetail.getTs());
                                                    chatDetail1.setId(chatDetail.getId());
                                                    chatDetail1.setLat(chatDetail.getLat());
                                                    chatDetail1.setLng(chatDetail.getLng());
                                                    chatDetail1.setD(chatDetail.isD());
                                                    chatDetail1.setCreator(chatDetail.getCreator());
                                                    chatDetail1.setState(chatDetail.getState());
                                                    // Re-enable PDF click once uploaded
                                                    if (chatDetail1.getType().equalsIgnoreCase(PDF)) {
                                                        chatDetail1.setPdfClickDisable(false);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (chatDetail.getTs() == null || afterTimeStamp == null || chatDetail.getTs() > afterTimeStamp) {
                                        // New message from another sender. Rows not newer than
                                        // afterTimeStamp came with an earlier poll and are already listed.
                                        bottomMsgInvisible = bottomMsgInvisible + 1;
                                        chatDetailList.add(chatDetail);
                                    }
                                }
                                // Day headers are recomputed over the whole list, since an
                                // appended row may start a new day.
                                timeChange();
                                chatDetailAdaptor.notifyDataSetChanged();
                                bottomArrowVisibility();
                                // Moving the cursor after the merge keeps the next poll from
                                // returning rows already appended here.
                                afterTimeStamp = receiverLastTime(chatDetailList);
                            }
                        }
                        break;
                    case 2:
                        if (Utils.handleResponse(this, error, response, baseActivity, false, false, true, requestCode)) {
                            BroadCastDetailResponse broadCastDetailResponse = (BroadCastDetailResponse) response;
                            Constants.REFRESH_DATA = true;
                            // isHm() from the reply decides whether reaching the top again may
                            // load more.
                            beforeHasMore = broadCastDetailResponse.isHm();
                            if (broadCastDetailResponse.getData() != null && broadCastDetailResponse.getData().size() > 0) {
                                // Older rows go in front, and the selection is moved by the number
                                // added to keep the view still: with 20 rows listed and 15 older
                                // ones arriving, after is 35 and selecting 15 puts the previously
                                // first row back at the top.
                                int before = chatDetailList.size();
                                chatDetailList.addAll(0, broadCastDetailResponse.getData());
                                timeChange();
                                int after = chatDetailList.size();
                                chatDetailAdaptor.notifyDataSetChanged();
                                lv_chat.setSelection(after - before);
                            }
                        }
                        break;
                    case 3:
                        // A handled success needs no list change, because the row was added
                        // locally before the send; a failure of type NETWORK_FAIL puts the request
                        // in the retry queue.
                        if (Utils.handleResponse(this, error, response, baseActivity, false, false, true, requestCode)) {
                            // Send succeeded. The input was already cleared right after the
                            // local bubble was added.
                            Constants.REFRESH_DATA = true;
                        } else {
                            if (error != null && error.getErrorType().equals(APIError.ErrorType.NETWORK_FAIL)) {
                                // Queue the request for retry
                                noNetworkSendData();
                            }
                        }
                        break;
                    case 4:
                        // The list is rebuilt from the rows kept: those whose id is null or
                        // differs, ignoring case, from response.getD(). With rows of ids "a", "b",
                        // null and getD() returning "b", the list becomes "a" and the null-id row.
                        List<BroadcastDetail> chatRemoveList = new ArrayList<>();
                        if(!chatDetailList.isEmpty()) {
                            for(BroadcastDetail chatDetail : chatDetailList){
                                if(chatDetail.getId() == null || !chatDetail.getId().equalsIgnoreCase(response.getD())){
                                    chatRemoveList.add(chatDetail);
                                }
                            }
                        }
                        chatDetailList.clear();
                        chatDetailList.addAll(chatRemoveList);
                        timeChange();
                        chatDetailAdaptor.notifyDataSetChanged();
                        break;
                }
            } else {
                // An unsuccessful reply with getRc() 500 stops polling and dismisses the dialog if
                // it is showing, then clears instance.
                if (response.getRc() == 500) {
                    stopRepeatingTask();
                    if (instance != null) {
                        if (instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the request held in chatRequest into chatRequestMap under its unique id. When the map
     * is empty it is added directly; otherwise the loop runs over a copy, and because a put with
     * an existing key only replaces the value, the request ends up queued exactly once in either
     * case.
     */
    private void noNetworkSendData() {
        LinkedHashMap<String, BroadcastMessageRequest> chatRequest1 = new LinkedHashMap<>();
        if (chatRequestMap.size() > 0) {
            chatRequest1.clear();
            chatRequest1.putAll(chatRequestMap);
            for (Map.Entry<String, BroadcastMessageRequest> entry : chatRequest1.entrySet()) {
                if (!entry.getKey().equals(chatRequest.getUniqueId())) {
                    chatRequestMap.put(chatRequest.getUniqueId(), chatRequest);
                }
            }
        } else {
            chatRequestMap.put(chatRequest.getUniqueId(), chatRequest);
        }
    }

    /**
     * Builds a new request and sends it. Text passes its words as data; photos and PDFs pass null
     * data and the uploaded URL, which is stored with setData as well, so when both are given the
     * URL wins. Location fills lat and lng, and title is set only when non-null.
     */
    private void sendChat(String type, String data, String url, Location location,
                          String uniqueId, String title) {
        // chatRequest is a field that each call overwrites. process(3) reads it, so it sends the
        // most recent one; noNetworkSendData reads it while a send's SendCallBack has set it back
        // to the request that send's reply belongs to.
        chatRequest = new BroadcastMessageRequest();
        chatRequest.setType(type);
        if (data != null) {
            chatRequest.setData(data);
        }
        if (url != null) {
            chatRequest.setData(url);
        }
        if (location != null) {
            chatRequest.setLat(location.getLatitude());
            chatRequest.setLng(location.getLongitude());
        }
        chatRequest.setBroadcastId(broadcastId);
        chatRequest.setUniqueId(uniqueId);
        if (title != null) {
            chatRequest.setTitle(title);
        }
        // The send is tried first; when the device reports no connection the request is also
        // queued at once. Should a NETWORK_FAIL reply queue it again, it replaces the same map
        // entry.
        process(3);
        // Queue the request when there is no connection
        if (!Utils.isConnected(baseActivity)) {
            noNetworkSendData();
        }
    }

    /**
     * The callback of one send. A later send replaces the chatRequest field, so while this send's
     * reply is handled the field holds the request the reply belongs to: a send that failed for
     * network reasons then queues itself and not the latest one.
     */
    private class SendCallBack implements APICallBack {
        /**
         * The request this send was issued with, fixed at construction so a later send cannot
         * change it.
         */
        private final BroadcastMessageRequest request;

        SendCallBack(BroadcastMessageRequest request) {
            this.request = request;
        }

        @Override
        public Context getContext() {
            return BroadcastDetailDialog.this.getContext();
        }

        @Override
        public Object getEntity(int requestCode) {
            return BroadcastDetailDialog.this.getEntity(requestCode);
        }

        /**
         * Swaps the dialog's chatRequest to this send's request while the shared onResponse runs,
         * then puts the previous value back, so process(3) calls after this reply still see the
         * latest request.
         */
        @Override
        public void onResponse(GenericResponse response, APIError error, int requestCode) {
            BroadcastMessageRequest latest = chatRequest;
            chatRequest = request;
            BroadcastDetailDialog.this.onResponse(response, error, requestCode);
            chatRequest = latest;
        }

        @Override
        public void onRequestTimeOut() {
            BroadcastDetailDialog.this.onRequestTimeOut();
        }

        @Override
        public void onNetworkErrorClose() {
            BroadcastDetailDialog.this.onNetworkErrorClose();
        }

        @Override
        public boolean isAvailable() {
            return BroadcastDetailDialog.this.isAvailable();
        }

        @Override
        public void onLogOut(int requestCode) {
            BroadcastDetailDialog.this.onLogOut(requestCode);
        }

        /**
         * Forwarded so the request codes keep the meaning that process in the dialog gives them.
         */
        @Override
        public void process(int requestCode) {
            BroadcastDetailDialog.this.process(requestCode);
        }
    }

    /**
     * Runs 100 ms later so the ListView has laid out after notifyDataSetChanged or setSelection
     * before getLastVisiblePosition is read. With the last row visible the arrow is hidden and the
     * unread count reset; otherwise the arrow shows, and the badge shows whenever the count is
     * non-zero, for example "3" after three incoming rows arrive while the user is scrolled up.
     */
    private void bottomArrowVisibility() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatDetailList.size() > 0 && lv_chat.getLastVisiblePosition() == chatDetailList.size() - 1) {
                    bottomMsgInvisible = 0;
                    rl_bottom_arrow.setVisibility(View.GONE);
                } else {
                    rl_bottom_arrow.setVisibility(View.VISIBLE);
                }
                // Unread message counter
                if (bottomMsgInvisible != 0) {
                    rl_msg_count.setVisibility(View.VISIBLE);
                    tv_msg_count.setText(String.valueOf(bottomMsgInvisible));
                } else {
                    rl_msg_count.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    /**
     * Marks the first row of each calendar day, in list order, with timeChange true and every
     * other row false. All flags are cleared first because rows may have been inserted at the
     * front. Rows dated day 1, day 1, day 2 end as true, false, true. Dates are formatted in the
     * device time zone.
     */
    private void timeChange() {
        for(BroadcastDetail broadcast : chatDetailList){
            broadcast.setTimeChange(false);
        }
        if (chatDetailList.size() > 0) {
            int index = 0;
            String time = null;
            for (BroadcastDetail customers : chatDetailList) {
                if (index == 0) {
                    time = convertLongToDate(customers.getTs(), MMMM_DD_YYYY);
                    customers.setTimeChange(true);
                } else {
                    // Days are compared by their full date text. A change of day, month or year
                    // starts a new header, and the first row always has one.
                    String newTime = convertLongToDate(customers.getTs(), MMMM_DD_YYYY);
                    if (newTime.equals(time)) {
                        customers.setTimeChange(false);
                    } else {
                        customers.setTimeChange(true);
                        time = convertLongToDate(customers.getTs(), MMMM_DD_YYYY);
                    }
                }
                index++;
            }
        }
    }

    /**
     * Starts the API call for a request code; the replies come back through onResponse. Codes 0
     * and 2 show their loaders here, and onResponse hides them.
     */
    @Override
    public void process(int requestCode) {
        Constants.REFRESH_DATA = false;
        switch (requestCode) {
            case 0:
                pb_center_loader.setVisibility(View.VISIBLE);
                // The first page asks for rows BEFORE afterTimeStamp, which onCreate set to the
                // current time.
                TrackAPIManager.getInstance().
                        broadcastDetails(instance, application.getCurrentUser(), broadcastId,
                                BEFORE, afterTimeStamp, requestCode);
                break;
            case 1:
                // Polls ask for rows AFTER afterTimeStamp, the ts of the newest incoming row
                // listed.
                TrackAPIManager.getInstance().
                        broadcastDetails(instance, application.getCurrentUser(), broadcastId,
                                AFTER, afterTimeStamp, requestCode);
                break;
            case 2:
                // Older pages ask for rows BEFORE beforeTimeStamp, the ts of the current first
                // row.
                pb_top_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().
                        broadcastDetails(instance, application.getCurrentUser(), broadcastId,
                                BEFORE, beforeTimeStamp, requestCode);
                break;
            case 3:
                // A new SendCallBack is made per send, binding the request that chatRequest holds
                // right now.
                TrackAPIManager.getInstance().
                        sendBroadCast(new SendCallBack(chatRequest), chatRequest,
                                application.getCurrentUser(), requestCode);
                break;
            case 4:
                // The id comes from data under key 4, filled by deletePost; the cast assumes a
                // String was stored there.
                TrackAPIManager.getInstance().deleteBroadCastMessage(instance,(String) data.get(requestCode),broadcastId,application.getCurrentUser(),requestCode);
                break;
        }
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onPermissionReceived(int requestCode) {
        // Request codes match those passed to requestPermissions: 1 for location, then camera, 7
        // for PDF.
        if (requestCode == 1) {
            sendLocation();
        } else if (requestCode == com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_CAMERA) {
            startCamera();
        } else if (requestCode == 7) {
            loadPdf();
        }
    }

    /**
     * Always reports the dialog as available to the API manager, whether or not it is still
     * showing.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Must be called by the host activity with its own results. A successful crop or PDF pick
     * opens the caption dialog, and the upload starts only after a caption is entered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // The location field is passed along but the caption dialog uses it only when the
                // type is LOCATION.
                addTitlePDFDialog(result.getUri(), IMAGE, location);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The error text is taken from UCrop.getError when the result intent carries one
                // with a message; otherwise a generic localized error is shown.
                if (data != null && UCrop.getError(data) != null && UCrop.getError(data).getMessage() != null) {
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
                }
            }
        } else if (requestCode == ATTACHMENT_LOAD) {
            if (resultCode == Activity.RESULT_OK) {
                // data.getData() is the content URI of the picked file, resolved to a file path
                // later in uploadData.
                addTitlePDFDialog(data.getData(), PDF, location);
            } else {
                GenericToast.getInstance(baseActivity).show("Something went wrong", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Called from the caption dialog. PDF: the URI is turned into a file path, a file name is
     * built from the current time in milliseconds plus ".pdf", a local row is added, and the S3
     * upload starts with the same unique id. IMAGE: the work goes to uploadImage. A null or other
     * type does nothing.
     */
    private void uploadData(Uri uri, String caption, String type) {
        if (type != null) {
            if (type.equals(PDF)) {
                String path = FileManager.getPath(baseActivity, uri);
                String filename = String.valueOf(Calendar.getInstance().getTimeInMillis())+".pdf";
                // Assign a client-side unique id
                String uniqueId = Calendar.getInstance().getTimeInMillis() + broadcastId;
                chatDetailList.add(new BroadcastDetail(PDF, path, null,
                        null, true, application.getCurrentUser().getFirstName() + " " + application.getCurrentUser().getLastName(),
                        Calendar.getInstance().getTimeInMillis(), 0, uniqueId, false,
                        filename, true,caption, false));
                chatDetailAdaptor.notifyDataSetChanged();
                lv_chat.setSelection(chatDetailList.size() - 1);
                bottomArrowVisibility();
                uploadFileTos3(new MulImageData(uri, null, false),uniqueId,path,filename,caption);
            } else if (type.equals(IMAGE)) {
                uploadImage(uri,caption);
            }
        }
    }
    /**
     * Reuses one caption dialog. If it is already showing the call returns at once, so a second
     * pick made meanwhile is dropped. The content view is set again on every call, so the
     * listeners below capture this call's uri, type and location.
     */
    private void addTitlePDFDialog(Uri uri, String type, Location location) {
        if (addTitlePDFDialog != null) {
            if (addTitlePDFDialog.isShowing()) {
                return;
            }
        }
        if (addTitlePDFDialog == null) {
            addTitlePDFDialog = new Dialog(baseActivity);
            addTitlePDFDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        addTitlePDFDialog.setContentView(R.layout.dialog_form_list_data);
        addTitlePDFDialog.show();
        FontBoldTextView tv_add_list_heading = (FontBoldTextView) addTitlePDFDialog.findViewById(R.id.tv_add_list_heading);
        String caption = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.caption));
        tv_add_list_heading.setText(caption);
        LinearLayout ll_cancel = (LinearLayout) addTitlePDFDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_add = (LinearLayout) addTitlePDFDialog.findViewById(R.id.ll_add);
        FontTextView tv_cancel = (FontTextView) addTitlePDFDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_add = (FontTextView) addTitlePDFDialog.findViewById(R.id.tv_add);
        final FontEditTextView et_list_data = (FontEditTextView) addTitlePDFDialog.findViewById(R.id.et_list_data);
        View divider = addTitlePDFDialog.findViewById(R.id.view_divider);
        // Captions go through alphanumericFilter, so only letters and digits can be typed.
        et_list_data.setFilters(new InputFilter[]{alphanumericFilter});
        String enterCaption = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_caption));
        et_list_data.setHint(enterCaption);
        String colorsFlag;
        // The accent colour is the header background when isBg() is true and the slider colour
        // otherwise; it tints the field, divider and both buttons, and the button text turns white
        // on a dark accent and black on a light one.
        if (application.getConfig().getUi().isBg()) {
            colorsFlag = application.getConfig().getUi().getColors().getHeader().getBg();
            et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            colorsFlag = application.getConfig().getUi().getColors().getHeader().getSlider();
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        if (colorsFlag != null && Utils.isColorDark(Color.parseColor(colorsFlag))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_add.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_add.setTextColor(Color.BLACK);
        }
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTitlePDFDialog.dismiss();
            }
        });
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty caption only shows a toast and keeps the dialog open, so every upload
                // and location share carries a non-empty caption.
                if (!et_list_data.getText().toString().isEmpty()) {
                    if (type != null) {
                        if (type.equals(LOCATION)) {
                            getLocationWithTitle(location, et_list_data.getText().toString());
                        } else {
                            uploadData(uri, et_list_data.getText().toString(), type);
                        }
                    }
                    addTitlePDFDialog.dismiss();
                } else {
                    String validCaption = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_caption));
                    GenericToast.getInstance(baseActivity).show(validCaption, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Starts an S3 upload of the file at path for a PDF row; a null path does nothing. The
     * listener set on the shared uploader sends the chat message once the upload reports success.
     */
    private void uploadFileTos3(final MulImageData imageData,final String uniqueId, final String path,final String fileName, final String caption) {
        if (path != null) {
            s3uploaderObj.initUpload(path, imageData, "broadcast", PDF, fileName);
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {
                @Override
                public void onUploadSuccess(String response, MulImageData uploadedData) {
                    // Only a response equal to "Success", in any letter case, sends the message;
                    // it uses the URL held by imageData and then closes the activity's loader.
                    if (response.equalsIgnoreCase("Success")) {
                        sendChat(PDF,null,imageData.getUrl(),null,uniqueId,caption);
                        baseActivity.genericLoaderClose();
                    }
                }

                @Override
                public void onUploadError(String response, final MulImageData imageData) {
                    String title = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed));
                    String message = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again));
                    String positive = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry));
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            if (imageData != null) {
                                if (imageData.getUri() != null) {
                                    uploadFileTos3(imageData,uniqueId,path,fileName,caption);
                                }
                            }
                        }

                        @Override
                        public void onNo() {

                        }
                    }, title, message, positive).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
        }
    }

    /**
     * Decodes and compresses the picked image. A null bitmap stops here, with no row added and
     * nothing uploaded. Otherwise the local row holds the bitmap itself, so it is shown before any
     * URL exists, and the bitmap is written back out to a new URI for the upload.
     */
    private void uploadImage(final Uri uri, final String caption) {
        Bitmap bitmap = ImagePickHelper.comparesBitmap(uri, baseActivity);
        if (bitmap != null) {
            String uniqueId = Calendar.getInstance().getTimeInMillis() + broadcastId;
            chatDetailList.add(new BroadcastDetail(IMAGE, null, null, null,
                    true, application.getCurrentUser().getFirstName() + " " + application.getCurrentUser().getLastName(),
                    Calendar.getInstance().getTimeInMillis(), 0, uniqueId,
                    false, bitmap,caption, false));
            chatDetailAdaptor.notifyDataSetChanged();
            lv_chat.setSelection(chatDetailList.size() - 1);
            bottomArrowVisibility();
            Uri comUri = ImagePickHelper.getImageUri(baseActivity,bitmap);
            uploadImageTos3(new MulImageData(comUri,ImagePickHelper.getPaths(),null, false, IMAGE),uniqueId,caption);
        }
    }
    /**
     * Uses the path stored in imageData, or resolves one from its URI and stores it; without
     * either nothing is uploaded. Success and error then follow the same steps as the PDF upload.
     */
    private void uploadImageTos3(final MulImageData imageData, final String uniqueId, final String caption) {
        String path = imageData.getPath();
        if (path == null && imageData.getUri() != null) {
            path = Utils.getRealPathFromUri(baseActivity, imageData.getUri());
            imageData.setPath(path);
        }
        if (path != null) {
            s3uploaderObj.initUpload(path, imageData, "broadcast", IMAGE);
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {
                @Override
                public void onUploadSuccess(String response, MulImageData uploadedData) {
                    if (response.equalsIgnoreCase("Success")) {
                        sendChat(IMAGE,null,imageData.getUrl(),null,uniqueId,caption);
                        baseActivity.genericLoaderClose();
                    }
                }

                @Override
                public void onUploadError(String response, final MulImageData imageData) {
                    String title = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed));
                    String message = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again));
                    String positive = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry));
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            if (imageData != null) {
                                if (imageData.getUri() != null) {
                                    uploadImageTos3(imageData,uniqueId,caption);
                                }
                            }
                        }

                        @Override
                        public void onNo() {
                        }
                    }, title, message, positive).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
        }
    }

    /**
     * A single-colour gradient used as a bubble background. setCornerRadii takes four x,y pairs
     * and overrides the earlier setCornerRadius, so each corner ends with a 15-pixel radius.
     */
    private GradientDrawable setBackgroundColor(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
        gradientDrawable.setCornerRadius(10f);
        gradientDrawable.setCornerRadii(new float[]{15f, 15f, 15f, 15f, 15f, 15f, 15f, 15f});
        return gradientDrawable;
    }

    /**
     * Renders chatDetailList. Item ids are just positions, which stay valid because the whole list
     * is redrawn after each change.
     */
    public class ChatDetailAdaptor extends BaseAdapter {
        InfoHolder infoHolder = new InfoHolder();

        @Override
        public int getCount() {
            return chatDetailList.size();
        }

        @Override
        public BroadcastDetail getItem(int position) {
            return chatDetailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final BroadcastDetail detail = getItem(position);
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.broadcast_detail_item, null);
                infoHolder = new InfoHolder();
                infoHolder.day = (FontTextView) view.findViewById(R.id.tv_day);
                infoHolder.leftMsgLayout = (RelativeLayout) view.findViewById(R.id.rl_left_msg);
                infoHolder.leftMessage = (FontTextView) view.findViewById(R.id.tv_left_msg);
                infoHolder.rightMsgLayout = (RelativeLayout) view.findViewById(R.id.rl_right_msg);
                infoHolder.rightMessage = (FontTextView) view.findViewById(R.id.tv_right_msg);
                infoHolder.rightDate = (FontTextView) view.findViewById(R.id.tv_right_date);
                infoHolder.leftArrow = (ImageView) view.findViewById(R.id.iv_left_arrow);
                infoHolder.rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
                infoHolder.rightImageView = (RelativeLayout) view.findViewById(R.id.rl_right_image_view);
                infoHolder.rightPicture = (CustomImageView) view.findViewById(R.id.iv_right_picture);
                infoHolder.rightLocation = (CustomImageView) view.findViewById(R.id.iv_right_location);
                infoHolder.rightTextView = (RelativeLayout) view.findViewById(R.id.rl_right_text_view);
                infoHolder.leftTextView = (RelativeLayout) view.findViewById(R.id.rl_left_text_view);
                infoHolder.leftImageView = (RelativeLayout) view.findViewById(R.id.rl_left_image_view);
                infoHolder.leftPicture = (CustomImageView) view.findViewById(R.id.iv_left_picture);
                infoHolder.leftLocation = (CustomImageView) view.findViewById(R.id.iv_left_location);
                infoHolder.rightStatus = (ImageView) view.findViewById(R.id.iv_right_status);
                infoHolder.leftPictureLayout = (RelativeLayout) view.findViewById(R.id.rl_left_picture);
                infoHolder.leftLocationLayout = (RelativeLayout) view.findViewById(R.id.rl_left_location);
                infoHolder.rightPictureLayout = (RelativeLayout) view.findViewById(R.id.rl_right_picture);
                infoHolder.rightLocationLayout = (RelativeLayout) view.findViewById(R.id.rl_right_location);
                infoHolder.rightImagePbLoader = (RelativeLayout) view.findViewById(R.id.rl_right_img_pb_loader);
                infoHolder.rightLocationPbLoader = (RelativeLayout) view.findViewById(R.id.rl_right_loc_pb_loader);
                infoHolder.leftImagePbLoader = (RelativeLayout) view.findViewById(R.id.rl_left_img_pb_loader);
                infoHolder.leftLocationPbLoader = (RelativeLayout) view.findViewById(R.id.rl_left_loc_pb_loader);
                infoHolder.leftDate = (FontTextView) view.findViewById(R.id.tv_left_date);
                infoHolder.leftPdfView = (RelativeLayout) view.findViewById(R.id.rl_text_view_pdf_l);
                infoHolder.leftPdfIcon = (ImageView) view.findViewById(R.id.iv_pdf_icon_l);
                infoHolder.rightPdfView = (RelativeLayout) view.findViewById(R.id.rl_text_view_pdf_r);
                infoHolder.rightPdfIcon = (ImageView) view.findViewById(R.id.iv_pdf_icon_r);
                infoHolder.leftImageArrow = (ImageView) view.findViewById(R.id.iv_img_left_arrow);
                infoHolder.leftImageBg = (RelativeLayout) view.findViewById(R.id.rl_image_bg_left_view);
                infoHolder.leftImageTitle = (FontTextView) view.findViewById(R.id.tv_img_left_title);
                infoHolder.leftLocationTitle = (FontTextView) view.findViewById(R.id.tv_loc_left_title);
                infoHolder.leftLocationArrow = (ImageView) view.findViewById(R.id.iv_loc_left_arrow);
                infoHolder.leftLocationBg = (RelativeLayout) view.findViewById(R.id.rl_loc_bg_left_view);
                infoHolder.rightLocationTitle = (FontTextView) view.findViewById(R.id.tv_loc_right_title);
                infoHolder.rightImageTitle = (FontTextView) view.findViewById(R.id.tv_img_right_title);
                infoHolder.rightImageBg = (RelativeLayout) view.findViewById(R.id.rl_img_bg_right_view);
                infoHolder.rightLocationBg = (RelativeLayout) view.findViewById(R.id.rl_loc_bg_right_view);
                infoHolder.rightLocationArrow = (ImageView) view.findViewById(R.id.iv_loc_right_arrow);
                infoHolder.rightImageArrow = (ImageView) view.findViewById(R.id.iv_img_right_arrow);
                view.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) view.getTag();
            }

            // Own bubbles use the same accent colour choice as the caption dialog: header
            // background when isBg() is true, slider colour otherwise.
            String colorsFlag = null;
            if (application.getConfig().getUi().isBg()) {
                colorsFlag = application.getConfig().getUi().getColors().getHeader().getBg();
            } else {
                colorsFlag = application.getConfig().getUi().getColors().getHeader().getSlider();
            }

            if (detail.getType() != null) {
                // Own messages are drawn on the right in the accent colour with a state icon;
                // others on the left in light gray with black text.
                if (detail.isOwn()) {
                    infoHolder.rightPdfIcon.setVisibility(View.GONE);
                    infoHolder.leftMsgLayout.setVisibility(View.GONE);
                    infoHolder.rightMsgLayout.setVisibility(View.VISIBLE);
                    switch (detail.getType()) {
                        case TEXT:
                            infoHolder.rightImageView.setVisibility(View.GONE);
                            infoHolder.rightTextView.setVisibility(View.VISIBLE);
                            infoHolder.rightMessage.setText(detail.getData());
                            infoHolder.rightMessage.setBackground(setBackgroundColor(Color.parseColor(colorsFlag)));
                            if (Utils.isColorDark(Color.parseColor(colorsFlag))) {
                                infoHolder.rightMessage.setTextColor(Color.WHITE);
                            }else{
                                infoHolder.rightMessage.setTextColor(Color.BLACK);
                            }
                            infoHolder.rightArrow.setColorFilter(Color.parseColor(colorsFlag));
                            break;

                        case PDF:
                            infoHolder.rightImageView.setVisibility(View.GONE);
                            infoHolder.rightTextView.setVisibility(View.VISIBLE);
                            infoHolder.rightPdfIcon.setVisibility(View.VISIBLE);
                            if (detail.getTitle() != null && !detail.getTitle().isEmpty()) {
                                infoHolder.rightMessage.setText(detail.getTitle());
                            } else {
                                infoHolder.rightMessage.setText(detail.getData().substring(detail.getData().lastIndexOf("/") + 1, detail.getData().length()));
                            }
                            infoHolder.rightPdfView.setBackground(setBackgroundColor(Color.parseColor(colorsFlag)));
                            if (Utils.isColorDark(Color.parseColor(colorsFlag))) {
                                infoHolder.rightMessage.setTextColor(Color.WHITE);
                            }else{
                                infoHolder.rightMessage.setTextColor(Color.BLACK);
                            }
                            infoHolder.rightArrow.setColorFilter(Color.parseColor(colorsFlag));
                            break;

                        case IMAGE:
                            infoHolder.rightImageView.setVisibility(View.VISIBLE);
                            infoHolder.rightTextView.setVisibility(View.GONE);
                            infoHolder.rightPictureLayout.setVisibility(View.VISIBLE);
                            infoHolder.rightLocationLayout.setVisibility(View.GONE);
                            infoHolder.rightImageArrow.setColorFilter(Color.parseColor(colorsFlag));
                            if (detail.getTitle() != null) {
                                infoHolder.rightImageTitle.setVisibility(View.VISIBLE);
                                infoHolder.rightImageTitle.setText(detail.getTitle());
                                infoHolder.rightImageTitle.setBackgroundColor(Color.parseColor(colorsFlag));
                                if (Utils.isColorDark(Color.parseColor(colorsFlag))) {
                                    infoHolder.rightImageTitle.setTextColor(Color.WHITE);
                                }else{
                                    infoHolder.rightImageTitle.setTextColor(Color.BLACK);
                                }
                            } else {
                                infoHolder.rightImageTitle.setVisibility(View.GONE);
                            }
                            roundedCorner(infoHolder.rightImageBg, Color.parseColor(colorsFlag));
                            // The local bitmap of a just-picked photo wins over the server URL;
                            // the merge from a poll does not clear it, so the local picture stays
                            // for that row.
                            if (detail.getLocalPicture() != null) {
                                infoHolder.rightPicture.setImageBitmap(detail.getLocalPicture());
                            } else {
                                if (detail.getData() != null) {
                                    loadPicassoImg(detail.getData(), R.drawable.ic_loading_img, R.drawable.ic_img_error, infoHolder.rightPicture, infoHolder.rightImagePbLoader);
                                }
                            }
                            break;

                        case LOCATION:
                            infoHolder.rightImageView.setVisibility(View.VISIBLE);
                            infoHolder.rightTextView.setVisibility(View.GONE);
                            infoHolder.rightPictureLayout.setVisibility(View.GONE);
                            infoHolder.rightLocationLayout.setVisibility(View.VISIBLE);
                            // Location rows show a static map image built from lat and lng; with
                            // either missing no image is requested.
                            if (detail.getLat() != null && detail.getLng() != null) {
                                loadPicassoImg(getImage(detail.getLat(), detail.getLng()), R.drawable.ic_loading_map, R.drawable.ic_map_error, infoHolder.rightLocation, infoHolder.rightLocationPbLoader);
                            }
                            infoHolder.rightLocationArrow.setColorFilter(Color.parseColor(colorsFlag));
                            if (detail.getTitle() != null) {
                                infoHolder.rightLocationTitle.setVisibility(View.VISIBLE);
                                infoHolder.rightLocationTitle.setText(detail.getTitle());
                                infoHolder.rightLocationTitle.setBackgroundColor(Color.parseColor(colorsFlag));
                                if (Utils.isColorDark(Color.parseColor(colorsFlag))) {
                                    infoHolder.rightLocationTitle.setTextColor(Color.WHITE);
                                }else{
                                    infoHolder.rightLocationTitle.setTextColor(Color.BLACK);
                                }
                            } else {
                                infoHolder.rightLocationTitle.setVisibility(View.GONE);
                            }
                            roundedCorner(infoHolder.rightLocationBg, Color.parseColor(colorsFlag));
                            break;
                    }
                    if (detail.getCreator() != null) {
                        infoHolder.rightDate.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.published_by)) + " : " + detail.getCreator() + " (" + convertLongToDate
                                (detail.getTs(), HH_MM_AA) + ")");
                    } else {
                        infoHolder.rightDate.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.published_by)) + " : " + convertLongToDate(detail.getTs(), HH_MM_AA));
                    }
                    // The state icon is shown only on own rows.
                    msgStateUpdate(infoHolder.rightStatus, detail.getState());
                } else {
                    infoHolder.leftPdfIcon.setVisibility(View.GONE);
                    infoHolder.rightMsgLayout.setVisibility(View.GONE);
                    infoHolder.leftMsgLayout.setVisibility(View.VISIBLE);
                    switch (detail.getType()) {
                        case TEXT:
                            infoHolder.leftImageView.setVisibility(View.GONE);
                            infoHolder.leftTextView.setVisibility(View.VISIBLE);
                            infoHolder.leftMessage.setText(detail.getData());
                            infoHolder.leftMessage.setBackground(setBackgroundColor(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray)));
                            infoHolder.leftMessage.setTextColor(Color.BLACK);
                            infoHolder.leftArrow.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                            break;

                        case PDF:
                            infoHolder.leftImageView.setVisibility(View.GONE);
                            infoHolder.leftTextView.setVisibility(View.VISIBLE);
                            infoHolder.leftPdfIcon.setVisibility(View.VISIBLE);
                            if (detail.getTitle() != null && !detail.getTitle().isEmpty()) {
                                infoHolder.leftMessage.setText(detail.getTitle());
                            } else {
                                infoHolder.leftMessage.setText(detail.getData().substring(detail.getData().lastIndexOf("/") + 1, detail.getData().length()));
                            }
                            infoHolder.leftPdfView.setBackground(setBackgroundColor(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray)));
                            infoHolder.leftMessage.setTextColor(Color.BLACK);
                            infoHolder.leftArrow.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                            break;

                        case IMAGE:
                            infoHolder.leftImageView.setVisibility(View.VISIBLE);
                            infoHolder.leftTextView.setVisibility(View.GONE);
                            infoHolder.leftPictureLayout.setVisibility(View.VISIBLE);
                            infoHolder.leftLocationLayout.setVisibility(View.GONE);
                            if (detail.getData() != null) {
                                loadPicassoImg(detail.getData(), R.drawable.ic_loading_img, R.drawable.ic_img_error, infoHolder.leftPicture, infoHolder.leftImagePbLoader);
                            }
                            infoHolder.leftImageArrow.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                            if (detail.getTitle() != null) {
                                infoHolder.leftImageTitle.setVisibility(View.VISIBLE);
                                infoHolder.leftImageTitle.setText(detail.getTitle());
                            } else {
                                infoHolder.leftImageTitle.setVisibility(View.GONE);
                            }
                            roundedCorner(infoHolder.leftImageBg, baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                            break;

                        case LOCATION:
                            infoHolder.leftImageView.setVisibility(View.VISIBLE);
                            infoHolder.leftTextView.setVisibility(View.GONE);
                            infoHolder.leftPictureLayout.setVisibility(View.GONE);
                            infoHolder.leftLocationLayout.setVisibility(View.VISIBLE);
                            if (detail.getLat() != null && detail.getLng() != null) {
                                loadPicassoImg(getImage(detail.getLat(), detail.getLng()), R.drawable.ic_loading_map, R.drawable.ic_map_error, infoHolder.leftLocation, infoHolder.leftLocationPbLoader);
                            }
                            infoHolder.leftLocationArrow.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                            if (detail.getTitle() != null) {
                                infoHolder.leftLocationTitle.setVisibility(View.VISIBLE);
                                infoHolder.leftLocationTitle.setText(detail.getTitle());
                            } else {
                                infoHolder.leftLocationTitle.setVisibility(View.GONE);
                            }
                            roundedCorner(infoHolder.leftLocationBg, baseActivity.getResources().getColor(R.color.caldroid_lighter_gray));
                            break;
                    }
                    if (detail.getCreator() != null) {
                        infoHolder.leftDate.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.published_by)) + " : " + detail.getCreator() + " (" + convertLongToDate
                                (detail.getTs(), HH_MM_AA) + ")");
                    } else {
                        infoHolder.leftDate.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.published_by)) + " : " + convertLongToDate(detail.getTs(), HH_MM_AA));
                    }
                }
            }

            // Tapping the picture or map opens the viewer or the map for the row bound now; detail
            // is captured per bind, so recycled views never open a stale row.
            infoHolder.rightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewer(detail.getType(), detail.getLat(), detail.getLng(), detail.getData(), detail.getTitle(), detail.getLocalPicture());
                }
            });
            infoHolder.leftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewer(detail.getType(), detail.getLat(), detail.getLng(), detail.getData(), detail.getTitle(), detail.getLocalPicture());
                }
            });

            infoHolder.rightMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PDF rows open their data URL with ACTION_VIEW unless pdfClickDisable is set;
                    // taps on text rows do nothing.
                    if (detail.getType().equalsIgnoreCase(PDF)) {
                        if (!detail.isPdfClickDisable()) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(detail.getData()));
                            baseActivity.startActivity(i);
                        }
                    }

                }
            });
            infoHolder.leftMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detail.getType().equalsIgnoreCase(PDF)) {
                        if (!detail.isPdfClickDisable()) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(detail.getData()));
                            baseActivity.startActivity(i);
                        }
                    }
                }
            });


            // Long-press delete is wired only for rows with isD() true. Other rows get null
            // listeners so a recycled view does not keep a delete action for an earlier row.
            if (detail.isD()) {
                infoHolder.rightImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        deletePost(detail.getId());
                        return true;
                    }
                });
                infoHolder.leftImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        deletePost(detail.getId());
                        return true;
                    }
                });
                infoHolder.rightMessage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        deletePost(detail.getId());
                        return true;
                    }
                });
                infoHolder.leftMessage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        deletePost(detail.getId());
                        return true;
                    }
                });
            }else{
                infoHolder.rightImageView.setOnLongClickListener(null);
                infoHolder.leftImageView.setOnLongClickListener(null);
                infoHolder.rightMessage.setOnLongClickListener(null);
                infoHolder.leftMessage.setOnLongClickListener(null);
            }

            // Shows or hides the day header from the flag set by timeChange.
            msgDayChange(detail, infoHolder.day);

            return view;
        }

        /**
         * Cached child views of one row, stored in the row's tag.
         */
        class InfoHolder {
            RelativeLayout rightPictureLayout, rightLocationLayout, leftPictureLayout, leftLocationLayout, rightImageView, rightImagePbLoader, rightLocationPbLoader, leftImagePbLoader, leftLocationPbLoader,
                    rightTextView, leftTextView, leftMsgLayout, rightMsgLayout, leftPdfView, rightPdfView, leftImageView,leftImageBg,leftLocationBg,rightLocationBg,rightImageBg;
            FontTextView day, leftMessage, rightMessage, rightDate, leftDate,leftImageTitle ,leftLocationTitle,rightLocationTitle,rightImageTitle;
            ImageView leftArrow, rightArrow, rightStatus, leftPdfIcon, rightPdfIcon,leftImageArrow,leftLocationArrow,rightImageArrow,rightLocationArrow;
            CustomImageView rightPicture, rightLocation, leftPicture, leftLocation;
        }
    }

    /**
     * LOCATION rows open the activity's map at lat and lng. Any other type starts ImageViewer with
     * the data and the title passed as "fileName".
     */
    private void imageViewer(String type, Double lat, Double lng, String data, String fileName,Bitmap b) {
        if (type != null) {
            if (type.equals(LOCATION)) {
                baseActivity.showOnMap(new MapModel(lat,lng,null,null,null));
            } else {
                Intent intent = new Intent(baseActivity, ImageViewer.class);
                intent.putExtra("data", data);
                intent.putExtra("fileName", fileName);
                baseActivity.startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Reuses one confirm dialog, returning early if it is already showing; OK checks location
     * access before the dialog closes.
     */
    private void locShareDialog() {
        if (locShareDialog != null) {
            if (locShareDialog.isShowing()) {
                return;
            }
        }
        if (locShareDialog == null) {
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

    /**
     * Decides how to reach sendLocation from the mode that Utils.getLocationMode reports.
     */
    private void confirmLocEnable() {
        // Codes from getLocationMode: -1 requests fine location with code 1, location off and
        // battery-saving mode only show a message, and any other value sends straight away.
        int mode = Utils.getLocationMode(baseActivity);
        if (mode == -1) {
            baseActivity.permissionReceived = this;
            ActivityCompat.requestPermissions(baseActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else if (mode == Settings.Secure.LOCATION_MODE_OFF) {
            String locDisabled = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location_disabled));
            Utils.buildMapNoGps(locDisabled, baseActivity);
        } else if (mode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
            String locBattery = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.GPS_battery_mode));
            Utils.buildMapNoGps(locBattery, baseActivity);
        } else {
            sendLocation();
        }
    }

    /**
     * Clears the last location, shows the countdown dialog and reads the best last-known fix three
     * seconds later. With mock locations enabled nothing further happens; otherwise the caption
     * dialog opens, and a null fix is reported only after a caption is entered.
     */
    private void sendLocation() {
        location = null;
        dialogNoLocation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                location = getLastKnownLocation();
                if (!Utils.isMockLocationEnabled(baseActivity)) {
                    addTitlePDFDialog(null, LOCATION, location);
                }
            }
        }, 3000);
    }

    /**
     * A null location shows a toast and leaves the countdown dialog to run out. With a fix the
     * countdown is dismissed, a local row is added with the fix and caption, and the message is
     * sent.
     */
    private void getLocationWithTitle(Location location, String title) {
        if (location != null) {
            //Dismiss Dialog
            if (dialogNoLocation != null) {
                if (dialogNoLocation.isShowing()) {
                    dialogNoLocation.dismiss();
                    dialogNoLocation = null;
                }
            }
            // Assign a client-side unique id
            String uniqueId = Calendar.getInstance().getTimeInMillis() + broadcastId;
            chatDetailList.add(new BroadcastDetail(LOCATION, null,
                    location.getLatitude(), location.getLongitude(),
                    true, application.getCurrentUser().getFirstName() + " " + application.getCurrentUser().getLastName(),
                    Calendar.getInstance().getTimeInMillis(), 0,
                    uniqueId, false, null,
                    title, false));
            chatDetailAdaptor.notifyDataSetChanged();
            lv_chat.setSelection(chatDetailList.size() - 1);
            bottomArrowVisibility();
            sendChat(LOCATION, null, null, location, uniqueId, title);
        } else {
            String locationNotFound = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_location_found));
            GenericToast.getInstance(baseActivity).show(locationNotFound, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Picks, among enabled providers, the last-known fix with the smallest accuracy value, which
     * is the smallest error radius: fixes of 8 m and 40 m give the 8 m one. Unless both fine and
     * coarse permissions are granted it returns null. It also writes the location field.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        location = null;
        if (ActivityCompat.checkSelfPermission(baseActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (location == null || l.getAccuracy() < location.getAccuracy()) {
                    location = l;
                }
            }
        }
        return location;
    }

    /**
     * Builds a Google Static Maps URL centred on the point, with a red marker at the same spot,
     * zoom 15 and a 300x300 image. "%7C" is the URL encoding of "|". For lat 12.5 and lng 77.25
     * both centre and marker read "12.5,77.25".
     */
    private String getImage(Double lat, Double lng) {
        String map = null;
        if (lat != null && lng != null) {
            String markerPos = lat + "," + lng;
            map = "https://maps.googleapis.com/maps/api/staticmap?center=" +
                    markerPos + "&markers=color:red%7Clabel:C%7C" + markerPos + "&zoom=15&size=300x300";
        }
        return map;
    }

    /**
     * Formats a millisecond time with Android's DateFormat and upper-cases the result, so "hh:mm
     * aa" gives text such as "09:05 PM" and the long date pattern gives the month name in
     * capitals.
     */
    private String convertLongToDate(Long longTime, String fm) {
        return DateFormat.format(fm, new Date(longTime)).toString().toUpperCase();
    }

    /**
     * Loads the image with the placeholder drawable; PicassoImageLoader receives the target view,
     * the loader layout and the error drawable.
     */
    private void loadPicassoImg(String data, int placeHolder, int error, ImageView view, final RelativeLayout pb_loader) {
        RequestCreator requestCreator = Picasso.with(baseActivity).load(data).placeholder(placeHolder);
        requestCreator.into(new PicassoImageLoader(view, pb_loader, error, baseActivity));
    }

    /**
     * Asks for confirmation, then stores the id under key 4 in data, because process only takes a
     * request code and its case 4 reads the id back from there.
     */
    private void deletePost(final String id){
        String areUsure = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure));
        String confirmDelete = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete));
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                data.put(4,id);
                process(4);
            }

            @Override
            public void onNo() {

            }
        }, areUsure, confirmDelete, null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,
                baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * The background resource must inflate as a GradientDrawable, since it is cast to one to set
     * the fill colour.
     */
    private void roundedCorner(RelativeLayout r, int color) {
        r.setBackgroundResource(R.drawable.tags_rounded_corners);

        ((GradientDrawable) r.getBackground()).setColor(color);
    }

    /**
     * Maps states 0 to 3 to icons: 0 chat icon, 1 single tick, 2 gray double tick, 3 green double
     * tick. Any other value hides the icon.
     */
    private void msgStateUpdate(ImageView iv, int state) {
        switch (state) {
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
        }

    }

    /**
     * The header is shown only for a flagged row with a timestamp. A date matching today by day,
     * month and year shows "today"; one day earlier shows "yesterday"; anything else shows the
     * long date. Subtracting one day with Calendar.add crosses month and year bounds, so on the
     * 1st the previous month's last day counts as yesterday.
     */
    private void msgDayChange(BroadcastDetail chatDetail, FontTextView tv) {
        if (!chatDetail.isTimeChange() || chatDetail.getTs() == null) {
            tv.setVisibility(View.GONE);
        }else{
            tv.setVisibility(View.VISIBLE);
        }
        if (chatDetail.isTimeChange()) {
            if (chatDetail.getTs() != null) {
                String message = MMMM_DD_YYYY;
                Calendar cal = Calendar.getInstance();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(new Date(chatDetail.getTs()));
                if(cal.get(Calendar.DATE) == cal1.get(Calendar.DATE) && cal.get(Calendar.MONTH) == cal1.get(Calendar.MONTH) && cal.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)){
                    message = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.today));
                    tv.setText(message);
                }else{
                    cal.add(Calendar.DATE, -1);
                    if(cal.get(Calendar.DATE) == cal1.get(Calendar.DATE) && cal.get(Calendar.MONTH) == cal1.get(Calendar.MONTH) && cal.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)){
                        message = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.yesterday));
                        tv.setText(message);
                    }else{
                        tv.setText(convertLongToDate(chatDetail.getTs(), message));
                    }
                }
            }
        }
    }

    /**
     * Countdown dialog shown while the fix is read; reused like the other dialogs and returning
     * early if already showing. It starts the spinner and the one-second ticker, and on dismiss
     * stops both and resets the count to 20.
     */
    private void dialogNoLocation(){
        if(dialogNoLocation != null){
            if(dialogNoLocation.isShowing()){
                return;
            }
        }
        if(dialogNoLocation == null){
            dialogNoLocation = new Dialog(baseActivity);
            dialogNoLocation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialogNoLocation.setContentView(R.layout.dialog_no_location);
        dialogNoLocation.show();
        dialogNoLocation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout rl_first_header = (RelativeLayout) dialogNoLocation.findViewById(R.id.rl_first_header);
        tv_time_count = (FontTextView)dialogNoLocation.findViewById(R.id.tv_time_count);
        FontTextView tv_second = (FontTextView)dialogNoLocation.findViewById(R.id.tv_second);
        iv_loader = (ImageView)dialogNoLocation.findViewById(R.id.iv_loader);
        ImageView iv_circle = (ImageView)dialogNoLocation.findViewById(R.id.iv_circle);
        iv_loader.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.loader));
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // The text starts at 20, but the first tick runs right away inside startRepeatingTaskLoc,
        // so 19 is shown before the dialog is first drawn.
        tv_time_count.setText(String.valueOf(timeCount));
        startRepeatingTaskLoc();
        loaderAnimationStart();
        FontTextView tv_heading = (FontTextView)dialogNoLocation.findViewById(R.id.tv_heading);
        rl_first_header.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_time_count);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_second);
        tv_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_loader.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        dialogNoLocation.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loaderAnimationClose();
                removeCallBackLoc();
                // Reset here so the next location share starts counting from 20 again.
                timeCount = 20;
            }
        });
    }

    /**
     * Seconds left in the location countdown, shared by the ticker and the dismiss listener.
     */
    private int timeCount = 20;

    private Handler mHandlerLoc = new Handler();

    /**
     * Runs the first tick synchronously instead of posting it.
     */
    private void startRepeatingTaskLoc() {
        mStatusCheckerLoc.run();
    }

    private void removeCallBackLoc() {
        if (mHandlerLoc != null) {
            mHandlerLoc.removeCallbacks(mStatusCheckerLoc);
        }
    }

    /**
     * Counts down by one per run and reposts itself 1000 ms later. When the count reaches 0 it
     * shows "no location found" and dismisses the countdown dialog; removeCallbacks before
     * postDelayed keeps one pending copy.
     */
    private Runnable mStatusCheckerLoc = new Runnable() {
        @Override
        public void run() {
            try {
                timeCount = timeCount - 1;
                tv_time_count.setText(String.valueOf(timeCount));
                if(timeCount == 0){
                    String locationNotFound = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_location_found));
                    GenericToast.getInstance(baseActivity).show(locationNotFound, Toast.LENGTH_SHORT);
                    if(dialogNoLocation != null){
                        if(dialogNoLocation.isShowing()) {
                            dialogNoLocation.dismiss();
                            dialogNoLocation = null;
                        }
                    }
                }
            } finally {
                mHandlerLoc.removeCallbacks(mStatusCheckerLoc);
                mHandlerLoc.postDelayed(mStatusCheckerLoc, 1000);
            }
        }
    };


    /**
     * Spins the loader image a full turn around its centre once per second, linearly and without
     * end, until loaderAnimationClose.
     */
    private void loaderAnimationStart() {
        if (rotateAnimation != null) {
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            iv_loader.startAnimation(rotateAnimation);
        }
    }

    /**
     * Cancelling and resetting the animation stops the spinner when the countdown dialog is
     * dismissed.
     */
    private void loaderAnimationClose() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation.reset();
        }
    }

    /**
     * Timeouts, network-error closes and log-out callbacks are ignored here, and SendCallBack
     * forwards to these same empty handlers.
     */
    @Override
    public void onRequestTimeOut() {
        ;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int statusCode) {

    }

}
