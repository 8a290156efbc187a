/*
 * Shows and edits one domestic-help vendor: name, mobile, one or more types, a working-since date,
 * a profile picture, custom tags and server-defined entry action buttons. buildViews wires and
 * colours the views. It then builds the tag section either from tags already held on the host
 * activity's vendor response or from a fetch (request 0). Pressing update runs validate, then
 * sendData. sendData either uploads a newly picked picture first and resumes in uploadSuccess, or
 * goes straight to sendDataNext, which builds a VendorRequest and sends it as request 1. A
 * successful update triggers request 2 to reload the vendor, which is stored back on the activity
 * and refilled into the form. The integers 0, 1 and 2 link each call in process to its branch in
 * onResponse.
 */
package com.cyrobex.track.fragment.vendor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnDomesticType;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.helper.TagHelper;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.vendor.EntryActions;
import com.cyrobex.track.request.VendorRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.response.vendor.VendorGetResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class VendorDetailFragment extends GenericFragment implements
		View.OnClickListener, APICallBack, OnAddPhoto, OnDate, OnDomesticType,OnImageUpload {
	/**
	 * Holds this fragment so the anonymous listeners and dialog callbacks below can pass the
	 * fragment, not themselves, as the API, upload and dialog listener.
	 */
	private VendorDetailFragment instance;
	private AutoValidationEditText et_name;
	private AutoValidationEditText et_mobile;
	/**
	 * Types currently chosen, shown as removable chips in ll_add_types. Every change must be
	 * followed by refreshFlowFormData so domesticTypeIds stays in step.
	 */
	private List<KeyValue> domesticTypes = new ArrayList<>();
	/**
	 * Keys of domesticTypes, rebuilt from scratch on each refreshFlowFormData; validate and
	 * sendDataNext read this list rather than domesticTypes.
	 */
	private List<String> domesticTypeIds = new ArrayList<>();
	private ScrollView sv_root;
	private FlowLayout ll_add_types;
	/**
	 * Set to the current time in buildViews, so it is non-null unless the date picker reports null
	 * through getDate.
	 */
	private Calendar onBoardDate;
	private FontTextView tv_onboard;
	/**
	 * The retry dialog shown after a failed picture upload; kept so a later failure can dismiss it
	 * before showing a new one.
	 */
	private ConfirmDialog newFragment;
	private LinearLayout ll_tags;
	private LinearLayout ll_entry_actions;
	private ImageView iv_profile_pic;
	/**
	 * Current profile picture: a server URL when loaded from the vendor, or a local uri when
	 * freshly picked. sendData chooses between uploading and reusing the URL on which one is set.
	 */
	private MulImageData mulImageData;
	private VendorDetailActivity baseActivity;
	private ProgressBar pb_loader;
	private TagHelper tagHelper;
	/**
	 * Vendor being edited, read from the host activity. process(1) and process(2) dereference its
	 * id, so both need it non-null.
	 */
	private VendorGetResponse vendorGetResponse;
	/**
	 * Built by sendDataNext and read by process(1), so it must be set before request 1 is sent.
	 */
	private VendorRequest vendorRequest;

	public VendorDetailFragment() {
	}

	/**
	 * The argument is ignored; this builds the same fragment as the no-argument constructor.
	 */
	public VendorDetailFragment(int value) {
	}

	@Override
	public void init(LayoutInflater layoutInflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.fragment_vendor_detail, parent, false);
		instance = this;

		// The cast requires the host to be a VendorDetailActivity; any other host throws
		// ClassCastException here.
		baseActivity = (VendorDetailActivity) getActivity();
	}

	@Override
	public void buildViews() {
		// Reset to now on every view build, so a vendor without an onboard time is sent with the
		// moment the form opened.
		onBoardDate = Calendar.getInstance();
		vendorGetResponse = baseActivity != null ? baseActivity.getVendorGetResponse() : null;

		ll_entry_actions = (LinearLayout) findViewById(R.id.ll_entry_actions);

		ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
		ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
		ImageView iv_boarder = (ImageView) findViewById(R.id.iv_boarder);
		ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);

		iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
		iv_profile_pic.setOnClickListener(this);
		RelativeLayout rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
		rl_camera.setOnClickListener(this);

		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

		et_name = (AutoValidationEditText) findViewById(R.id.et_name);
		et_mobile = (AutoValidationEditText) findViewById(R.id.et_mobile);

		ll_add_types = (FlowLayout) findViewById(R.id.ll_add_types);

        RelativeLayout rl_add_types = (RelativeLayout) findViewById(R.id.rl_add_types);
        FontButton btn_update = (FontButton) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		// The update button shows or hides according to the user's permission for the domestic
		// help update action.
		btn_update.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.domestic_help_update)));
        rl_add_types.setOnClickListener(this);

		sv_root = (ScrollView) findViewById(R.id.sv_root);

		ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);

        RelativeLayout rl_onboard_date = (RelativeLayout) findViewById(R.id.rl_onboard_date);
        rl_onboard_date.setOnClickListener(this);
        tv_onboard = (FontTextView) findViewById(R.id.tv_onboard);

        ImageView iv_onboard_date = (ImageView)findViewById(R.id.iv_onboard_date);

		// When the UI uses a coloured background, the header bg colour tints fields and icons and
		// the slider colour tints the camera glyph; otherwise the two colours swap roles.
		// Color.parseColor throws IllegalArgumentException if a configured colour string is not a
		// valid colour.
		if (app.getConfig().getUi().isBg()) {
			et_name.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi()
					.getColors().getHeader().getBg()));
			et_mobile.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi()
					.getColors().getHeader().getBg()));
            rl_add_types.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi()
                    .getColors().getHeader().getBg()));
			ll_add_types.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi()
					.getColors().getHeader().getBg()));
			iv_boarder.setColorFilter(Color.parseColor(app.getConfig().getUi()
					.getColors().getHeader().getBg()));
			iv_camera_bg.setColorFilter(Color.parseColor(app.getConfig().getUi()
					.getColors().getHeader().getBg()));
			iv_camera.setColorFilter(Color.parseColor(app.getConfig().getUi()
					.getColors().getHeader().getSlider()));
			iv_add_icon.setColorFilter(Color.parseColor(app.getConfig().getUi()
					.getColors().getHeader().getBg()));

            iv_onboard_date.setColorFilter(Color.parseColor(app.getConfig().getUi()
                    .getColors().getHeader().getBg()));
            rl_onboard_date.setBackground(Utils.getSelectorDrawable(app.getConfig()
                    .getUi().getColors().getHeader().getBg()));

		} else {
			et_name.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi()
					.getColors().getHeader().getSlider()));
			et_mobile.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi()
					.getColors().getHeader().getSlider()));
            rl_add_types.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi()
                    .getColors().getHeader().getSlider()));
			iv_boarder.setColorFilter(Color.parseColor(app.getConfig().getUi()
					.getColors().getHeader().getSlider()));
			iv_camera_bg.setColorFilter(Color.parseColor(app.getConfig().getUi()
					.getColors().getHeader().getSlider()));
			iv_camera.setColorFilter(Color.parseColor(app.getConfig().getUi()
					.getColors().getHeader().getBg()));
			ll_add_types.setBackground(Utils.getSelectorDrawable(app.getConfig()
					.getUi().getColors().getHeader().getSlider()));
			iv_add_icon.setColorFilter(Color.parseColor(app.getConfig().getUi()
					.getColors().getHeader().getSlider()));

            iv_onboard_date.setColorFilter(Color.parseColor(app.getConfig().getUi()
                    .getColors().getHeader().getSlider()));
            rl_onboard_date.setBackground(Utils.getSelectorDrawable(app.getConfig()
                    .getUi().getColors().getHeader().getSlider()));

		}
        ((FontTextView) findViewById(R.id.tv_name_heading)).setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name))+"*");
        ((FontTextView) findViewById(R.id.tv_type_heading)).setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.type))+"*");
        ((FontTextView) findViewById(R.id.tv_onboard_heading)).setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.working_since_date))+"*");

		// Tags already on the held vendor let the form build at once with no network call.
		// Otherwise the DOMESTIC_HELP tag list is fetched, and buildTags runs from onResponse.
		if (vendorGetResponse != null && vendorGetResponse.getTag() != null && !vendorGetResponse.getTag().isEmpty()) {
			buildTags(vendorGetResponse.getTag());
		} else {
			process(0);
		}
	}

	/**
	 * Fills the form from vendorGetResponse, which must be non-null. A stored thumbnail is shown
	 * rounded and recorded as a URL picture, so the viewer can open it and an update resends that
	 * URL without uploading. Without a thumbnail, mulImageData keeps whatever it held before.
	 */
	private void autoFillData() {
		if(vendorGetResponse.getThumb() != null){
			Picasso.with(baseActivity).load(vendorGetResponse.getThumb()).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
			mulImageData = new MulImageData(null, vendorGetResponse.getThumb(), true, 0);
		}
	        et_name.setText(vendorGetResponse.getName());
	        et_name.setSelection(et_name.getText().length());
	        domesticTypes.clear();
	        // The vendor's types are copied into the fragment's own list, so later chip removals
	        // do not change the response object's list.
	        domesticTypes.addAll(vendorGetResponse.getType());
	        refreshFlowFormData(domesticTypes);
	        et_mobile.setText(vendorGetResponse.getMobile());

			// The onboard value is epoch milliseconds. When it is absent, onBoardDate and the
			// label keep their current state.
			if (vendorGetResponse.getOnBoard() != null){
				onBoardDate.setTimeInMillis(vendorGetResponse.getOnBoard());
				tv_onboard.setText(Constants.dateFormat.format(vendorGetResponse.getOnBoard()));
				tv_onboard.setTextColor(Color.BLACK);
			}
			// Entry actions are rebuilt from the vendor on every fill, so a reload after an update
			// shows the server's latest action state.
			actionView(vendorGetResponse.getEntryActions(), ll_entry_actions);
	}

	/**
	 * Clears the layout and inflates one button per action. The action's bg colour is used for
	 * both the rounded fill and its border. isS shows a tick in the text colour. Only clickable
	 * actions get a listener, which opens the activity's force-check dialog with the vendor id and
	 * 0 when the id is known.
	 */
	private void actionView(List<EntryActions> actions, final LinearLayout layout){
		layout.removeAllViews();
		if(actions != null && !actions.isEmpty()){
            for(final EntryActions action : actions){
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.entry_button_item, null);
                LinearLayout ll_action = (LinearLayout)view.findViewById(R.id.ll_action);
                FontTextView tv_action = (FontTextView)view.findViewById(R.id.tv_action);
                ProgressBar pb_btn_loader = (ProgressBar)view.findViewById(R.id.pb_btn_loader);
                ImageView iv_success = (ImageView)view.findViewById(R.id.iv_success);

                tv_action.setText(action.getValue());
                ll_action.setBackground(Utils.roundedBox(Color.parseColor(action.getBgColor()), 8, 2, Color.parseColor(action.getBgColor())));
                tv_action.setTextColor(Color.parseColor(action.getTextColor()));
                iv_success.setColorFilter(Color.parseColor(action.getTextColor()));

                if(action.isS())
                    iv_success.setVisibility(View.VISIBLE);
                else
                    iv_success.setVisibility(View.GONE);

                if(action.isClickable()){
                    ll_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(vendorGetResponse.getId() != null)
                                baseActivity.showForceCheckDialog(action, vendorGetResponse.getId(), 0);
                        }
                    });
                }

                layout.addView(view);
            }
		}
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int requestType) {
		// Both the inline loader and the activity's blocking loader close before any branch,
		// whatever the request type or outcome.
		pb_loader.setVisibility(View.GONE);
		baseActivity.genericLoaderClose();
		switch (requestType) {
		case 0:
			if (Utils.handleResponse(instance, error, response, baseActivity, requestType)) {
				TagResponse tagResponse = (TagResponse) response;
				buildTags(tagResponse.getData());
			}
			break;
			
		case 1:
			// After a successful update, the shared REFRESH_DATA flag (cleared in process(1)) is
			// set, and the vendor is re-fetched so the form shows what the server stored.
			if (Utils.handleResponse(instance, error, response, baseActivity, true, requestType) && response != null) {
				com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
				process(2);
			}
			break;

			case 2:
				if (Utils.handleResponse(instance, error, response, baseActivity, requestType)) {
					// This local shadows the field. The field is reassigned from the activity two
					// lines below, after the activity has stored the fresh response.
					VendorGetResponse vendorGetResponse = (VendorGetResponse) response;
					baseActivity.setVendorGetResponse(vendorGetResponse);
					baseActivity.refresh(vendorGetResponse.getName());
					this.vendorGetResponse = baseActivity != null ? baseActivity.getVendorGetResponse() : null;
					autoFillData();
				}
				break;
		}
	}

	/**
	 * Re-reads the vendor from the activity and refills the form. Calling it while the activity
	 * holds no vendor fails inside autoFillData.
	 */
	public void updateData(){
		this.vendorGetResponse = baseActivity != null ? baseActivity.getVendorGetResponse() : null;
		autoFillData();
	}
	
	/**
	 * Hides the loader, reveals the form and rebuilds the tag area. The form is filled from the
	 * vendor when one exists; otherwise the empty type placeholder is shown. The TagHelper is kept
	 * so sendDataNext can collect and validate tag input.
	 */
	private void buildTags(List<TagList> tagList) {
		pb_loader.setVisibility(View.GONE);
		sv_root.setVisibility(View.VISIBLE);
		ll_tags.removeAllViews();

		if (vendorGetResponse != null) {
			autoFillData();
		} else {
			refreshFlowFormData(domesticTypes);
		}
		tagHelper = new TagHelper(baseActivity).buildView(tagList, ll_tags, ll_tags, false);
	}

	@Override
	public void process(int requestType) {
		switch (requestType) {
		case 0:
			pb_loader.setVisibility(View.VISIBLE);
			TrackAPIManager.getInstance().tagSearchList(instance, app.getCurrentUser(),
							"DOMESTIC_HELP", requestType);
			break;

		case 1:
			// Cleared before the update call so it only reads true after a successful response in
			// onResponse.
			com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
			TrackAPIManager.getInstance().updateVendor(instance, vendorRequest,
					app.getCurrentUser(), vendorGetResponse.getId(), requestType);
			break;

		case 2:
			pb_loader.setVisibility(View.VISIBLE);
			// Request 2 shows the inline loader; request 1 does not, because sendData has already
			// started the activity's blocking loader.
			TrackAPIManager.getInstance().getVendorDetail(instance,  app.getCurrentUser(), vendorGetResponse.getId(), requestType);
			break;
		}
	}

	/**
	 * Routes taps: picture opens the viewer, camera opens the photo picker, types opens the type
	 * dialog, date opens the picker, and update starts validation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_profile_pic:
			showImageDialog();
			break;
		case R.id.rl_camera:
			baseActivity.showAddPhotoDialog(false, true, instance);
			break;
            case R.id.rl_add_types:
			baseActivity.showVendorTypeDialog(instance, domesticTypes);
			break;
		case R.id.rl_onboard_date:
			Utils.getDatePicker(onBoardDate, baseActivity, instance, true, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_working_since_date)), null);
			break;
		case R.id.btn_update:
			validate();
			break;
		}
	}

	/**
	 * Opens the full-screen viewer only when a picture exists. A local uri takes precedence and is
	 * passed as "path"; otherwise the URL is passed as "data".
	 */
	private void showImageDialog() {
		if (mulImageData != null && (mulImageData.getUri() != null || mulImageData.getUrl() != null)) {
			Intent intent = new Intent(baseActivity, ImageViewer.class);
			if (mulImageData.getUri() != null)
				intent.putExtra("path", mulImageData.getUri().toString());
			else if (mulImageData.getUrl() != null)
				intent.putExtra("data", mulImageData.getUrl());

			baseActivity.startActivity(intent);
		}
	}
	
	/**
	 * Does not contact the server. The picked image goes through ImagePickHelper.comparesImage and
	 * is kept as a local uri with the helper's paths, so the next sendData uploads it.
	 */
	private void uploadImage(Uri image){
		Uri cropUri = ImagePickHelper.comparesImage(image, baseActivity);
		mulImageData = new MulImageData(cropUri, ImagePickHelper.getPaths(), null, false, "IMAGE");
		Picasso.with(baseActivity)
				.load(cropUri)
				.fit().centerCrop()
				.transform(new RoundedTransformation(300, 1))
				.into(iv_profile_pic);
	}

	@Override
	public void getType(List<KeyValue> domesticTypes){
		this.domesticTypes.clear();
        this.domesticTypes.addAll(domesticTypes);
        refreshFlowFormData(this.domesticTypes);
	}

    /**
     * Rebuilds chips and ids from scratch by iterating a copy of the list. Example: types [A, B]
     * give ids [A.key, B.key]. Removing A calls List.remove, which drops the first equal element,
     * then re-renders [B] with ids [B.key]. An empty or null list shows the placeholder instead.
     */
    private void refreshFlowFormData(List<KeyValue> types) {
        ll_add_types.removeAllViews();
        domesticTypeIds.clear();
		if(types != null && !types.isEmpty()){
			List<KeyValue> data = new ArrayList<>();
            data.addAll(types);
            for(final KeyValue keyValue : data){
                View geoView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView geoTitle = (TextView) geoView.findViewById(R.id.tv_geo_title);

                geoTitle.setText(keyValue.getValue());
                ll_add_types.addView(geoView);

                domesticTypeIds.add(keyValue.getKey());

                geoView.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        domesticTypes.remove(keyValue);
                        refreshFlowFormData(domesticTypes);
                    }
                });
            }
		} else {
			noTypeFound();
		}
	}

	private void noTypeFound() {
		FontTextView fontTextView = new FontTextView(baseActivity);
		fontTextView.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_vendor_type_added)));
		fontTextView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
		fontTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		float scale = baseActivity.getResources().getDisplayMetrics().density;
		// Converts 40 dp to pixels by screen density; for example, density 2.0 gives 80 px and 1.5
		// gives 60 px.
		int pixels = (int) (40 * scale);
		fontTextView.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, pixels));
		ll_add_types.addView(fontTextView);
	}
	
	/**
	 * Checks run in order (name, then at least one type, then date), and only the first failure's
	 * toast is shown. The name check is untrimmed, so a name of only spaces passes here and is
	 * sent trimmed to empty.
	 */
	private void validate() {
		if(!et_name.getText().toString().isEmpty()){
			if(domesticTypeIds != null && !domesticTypeIds.isEmpty()){
				if(onBoardDate != null){
					sendData();
				} else {
					GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.plz_sl_working_since_date)), Toast.LENGTH_SHORT);
				}
			} else {
				GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.plz_sl_vendor_type)), Toast.LENGTH_SHORT);
			}
		} else {
			GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.name_can_empty)), Toast.LENGTH_SHORT);
		}
	}

	private void sendData() {
		// Starts the blocking loader. It is closed in onResponse, in sendDataNext when tags are
		// invalid, or in uploadError.
		baseActivity.genericLoaderStart();
		if(mulImageData == null){
			sendDataNext(null, null);
		}else if(mulImageData.getUri() != null){
			// Uploads the new picture first; the flow resumes in uploadSuccess or uploadError
			// instead of sending the request here.
			ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData, "domestic_help/profile");
		}else if(mulImageData.getUrl() != null){
			sendDataNext(mulImageData.getUrl(), mulImageData.getActionType());
		}
	}

	/**
	 * Collects tag values through TagHelper.validate, which also decides whether sending may
	 * proceed; with no helper, an empty tag map is sent. Mobile is set only when non-empty. The
	 * onboard time is sent as a millisecond string, and the picture as JSON of a MultiplePicture
	 * holding the action type and URL.
	 */
	private void sendDataNext(String imageUrl, Integer type){
		LinkedHashMap<String, String> tags = new LinkedHashMap<>();
		boolean valid = true;
		if(tagHelper != null)
			valid = tagHelper.validate(tags);
		if (valid) {
			vendorRequest = new VendorRequest();
			vendorRequest.setName(et_name.getText().toString().trim());
			vendorRequest.setDomesticTypeId(domesticTypeIds);
			vendorRequest.setOnBoard(String.valueOf(onBoardDate.getTimeInMillis()));
			if (!et_mobile.getText().toString().isEmpty())
				vendorRequest.setMobile(et_mobile.getText().toString().trim());
			vendorRequest.setTags(tags);

			if (imageUrl != null) {
				MultiplePicture thumbMulti = new MultiplePicture(type, imageUrl);
				String link = new Gson().toJson(thumbMulti);
				vendorRequest.setThumb(link);
			}

			process(1);
		} else {
            // Invalid tags stop the update, so the loader started in sendData is closed here.
            baseActivity.genericLoaderClose();
        }
	}
	
	@Override
	public void getDate(Calendar onBoardDate, String msg) {
		this.onBoardDate = onBoardDate;
		if (this.onBoardDate != null){
			tv_onboard.setText(Constants.dateFormat.format(this.onBoardDate.getTimeInMillis()));
			tv_onboard.setTextColor(Color.BLACK);
		} else{
			tv_onboard.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.sl_working_since_date)));
			tv_onboard.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
		}
	}

	@Override
	public void clickRemove() {

	}

	@Override
	public void clickImage(MulImageData data, Uri image) {
		uploadImage(image);
	}

	@Override
	public Object getEntity(int position) {
		return null;
	}

	@Override
	public void getLocation(String value, GeoData data, LinkedHashMap<String, Object> map) {

	}

    @Override
    public void uploadSuccess(MulImageData imageData) {
        imageData.setActionType(1);
        this.mulImageData = imageData;
        sendDataNext(imageData.getUrl(), imageData.getActionType());
    }

    @Override
    public void uploadError(final MulImageData imageData) {
        baseActivity.genericLoaderClose();
        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }
        newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

            @Override
            public void onYes() {
                if(imageData != null && imageData.getUri() != null){
                    baseActivity.genericLoaderStart();
                    ImagePickHelper.uploadImageTos3(baseActivity, instance, imageData, "domestic_help/profile");
                }
            }

            @Override
            public void onNo() {

            }

        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.uploading_again)), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.retry)));
        newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
    }

	@Override
	public void getDocument(MulImageData data, Intent Data) {

	}

    @Override
    public void getSound(MulImageData data, Intent Data) {

    }

    @Override
    public void getSignature(MulImageData data, Uri photoURI) {

    }

    @Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	protected void refreshFragment() {

	}
}
