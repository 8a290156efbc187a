/*
 * Shows a dialog for writing a text note for one customer id and optionally attaching one image,
 * PDF, DOC or audio file, then submits it through TrackAPIManager. The attach buttons are built
 * from the configured note types. An image comes back from the activity's photo dialog through
 * clickImage, and other files come back through onActivityResult and uploadPDFDOC. Either way the
 * pick is stored in mulImageData, and the attach row is swapped for a preview plus a clear link.
 * Add runs addNotes, which either uploads the file first (answered by uploadSuccess or
 * uploadError) or calls process at once; onResponse then closes the loader and dismisses the
 * dialog when the call succeeds.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.FileManager;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.LayoutDetails;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.request.NotesCreateRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.apmem.tools.layouts.FlowLayout;

public class CreateNotesDialog extends Dialog implements APICallBack, OnAddPhoto, OnImageUpload, PermissionReceiver {

    /**
     * The constructor casts the context to BaseActivity, so any other context fails with
     * ClassCastException.
     */
    private BaseActivity activity;
    private NotesCreateRequest notesCreateRequest;
    /**
     * Passed as the callback to every upload, picker and API call. onResponse sets it to null
     * after a successful dismiss.
     */
    private CreateNotesDialog instance = this;
    /**
     * The single pending attachment, or null when none is chosen. Each new pick replaces it, and
     * the clear link resets it.
     */
    private MulImageData mulImageData;
    private CustomImageView iv_attach_file;
    private FlowLayout ll_attach;
    private FontTextView tv_clear;
    private FontEditTextView et_message;
    /**
     * The retry prompt shown by the latest upload failure; uploadError dismisses any earlier one
     * before it shows a new one.
     */
    private ConfirmDialog newFragment;
    private String empCustomerId;
    /**
     * Non-null only between a successful playAudio and the next stopAudio, so the preview click
     * uses it to choose between play and stop.
     */
    private MediaPlayer player;
    private TrackApplication application;

    public CreateNotesDialog(@NonNull Context context,String empCustomerId) {
        super(context);
        // Window features must be requested before content is set, so this runs here rather than
        // in onCreate after setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.activity=(BaseActivity)context;
        application = (TrackApplication) activity.getApplication();
        this.empCustomerId=empCustomerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_create_notes);
        // The size is applied after the content is set, giving a full-width dialog whose height
        // follows its contents.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

        FontBoldTextView tv_header_title = findViewById(R.id.tv_header_title);
        tv_header_title.setTextColor(Color.BLACK);

        FontBoldTextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setTextColor(Color.BLACK);

        FontBoldTextView tv_add = findViewById(R.id.tv_add);
        tv_add.setTextColor(Color.BLACK);

        LinearLayout ll_container=findViewById(R.id.ll_container);
        ll_container.setBackground(Utils.roundedBox(Color.WHITE,10,0,Color.WHITE));

        et_message = findViewById(R.id.et_message);
        et_message.setBackground(Utils.roundedBox(Color.BLACK,10,2,Color.WHITE));

        ll_attach = findViewById(R.id.ll_attach);
        ll_attach.setBackground(Utils.roundedBox(Color.WHITE,10,0,Color.WHITE));

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        FontTextView tv_attach = findViewById(R.id.tv_attach);

        iv_attach_file = findViewById(R.id.iv_attach_file);

        tv_clear = findViewById(R.id.tv_clear);

        // Fills ll_attach with one button per configured note type, or hides the attach label and
        // row when there are none.
        attachTypeView(ll_attach, tv_attach);

        // The header background colour is used when the UI config's bg flag is set, otherwise the
        // slider colour; the attach icons below follow the same rule.
        if (application.getConfig().getUi().isBg()) {
            et_message.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
                    .getHeader().getBg()));
        } else {
            et_message.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors()
                    .getHeader().getSlider()));
        }

        // Dropping mulImageData means the next Add sends a plain TEXT note, and showing ll_attach
        // again lets the user pick a different file.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_attach_file.setVisibility(View.GONE);
                tv_clear.setVisibility(View.GONE);
                ll_attach.setVisibility(View.VISIBLE);
                mulImageData = null;
            }
        });

         findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
               @Override
                 public void onClick(View v) {
                   // Without a customer id the Add button does nothing, and no message is shown.
                   if(empCustomerId!=null) {
                       addNotes();
                   }
             }
         });

        // The preview acts according to the stored file type. IMAGE opens ImageViewer with the URI
        // string as the "path" extra. AUDIO toggles between play and stop. DOC and PDF are handed
        // to an external viewer with read access granted, and a toast appears when no app can open
        // them. All other branches stop audio before leaving, so playback does not continue behind
        // another screen.
        iv_attach_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (mulImageData != null && mulImageData.getUri() != null) {
                        if (mulImageData.getFileType().equals("IMAGE")) {
                            stopAudio();
                            Intent intent = new Intent(activity, ImageViewer.class);
                            intent.putExtra("path", mulImageData.getUri().toString());
                            activity.startActivity(intent);
                        } else if (mulImageData.getFileType().equals("AUDIO")) {
                            if (player != null)
                                stopAudio();
                            else
                                playAudio(mulImageData.getUri().toString());
                        } else if (mulImageData.getFileType().equals("DOC")) {
                            stopAudio();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(mulImageData.getUri(), "application/msword");
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_doc_viewer_found)), Toast.LENGTH_SHORT);
                            }
                        } else if (mulImageData.getFileType().equals("PDF")) {
                            stopAudio();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(mulImageData.getUri(), "application/pdf");
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_doc_viewer_found)), Toast.LENGTH_SHORT);
                            }
                        }
                    }
            }
        });
    }

    /**
     * Prepares synchronously on the calling thread, then starts playback and swaps the preview
     * icon to pause; stopAudio swaps it back to play.
     */
    private void playAudio(String audioFile) {
        player = new MediaPlayer();
        try {
            // A failed source or prepare is logged, the player is released and nothing is played.
            player.setDataSource(activity, Uri.parse(audioFile));
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
            return;
        }
        try {
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
            return;
        }
        player.start();
        iv_attach_file.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pause));
    }

    /**
     * Stop, release and null must stay together so the next click sees no player and starts a fresh
     * one.
     */
    private void stopAudio() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            // The icon is reset only when a player existed, so calling stopAudio with nothing
            // playing changes nothing on screen.
            iv_attach_file.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play));
        }
    }

    /**
     * Stopping the dialog also stops and releases any playback it started.
     */
    @Override
    protected void onStop() {
        stopAudio();
        super.onStop();
    }

    /**
     * Builds a fresh request on every call, so a second pass after an upload starts from the
     * current message text again. An empty message shows a toast and sends nothing, even when a
     * file is attached. A stored URI or path means the file is still local and must be uploaded. A
     * URL alone means it is already uploaded and is sent as the attachment. A type with neither
     * shows a "<type> is not found" toast. With no attachment the note goes out as TEXT.
     */
    private void addNotes() {
       notesCreateRequest=new NotesCreateRequest();
       notesCreateRequest.setEmpCustomerId(empCustomerId);
       if(!et_message.getText().toString().isEmpty()){
           notesCreateRequest.setNote(et_message.getText().toString());
           if(mulImageData!=null && mulImageData.getFileType()!=null) {
               if(mulImageData.getUri()!=null || mulImageData.getPath()!=null) {
                   // local file: upload first, uploadSuccess calls addNotes again with the url
                   activity.genericLoaderStart();
                   if(mulImageData.getFileType().equals("PDF") ||
                           mulImageData.getFileType().equals("DOC") ||
                           mulImageData.getFileType().equals("AUDIO")) {
                       ImagePickHelper.uploadImageTos3(activity, instance, mulImageData,"customer/notes");
                   } else if(mulImageData.getFileType().equals("IMAGE")) {
                       ImagePickHelper.uploadImageTos3(activity, instance, mulImageData,"customer/notes");
                   }
               }else if(mulImageData.getUrl()!=null){
                   // The request type is copied only for the four known file types; any other type
                   // leaves it unset.
                   notesCreateRequest.setAttachment(mulImageData.getUrl());
                   if(mulImageData.getFileType().equals("PDF")){
                       notesCreateRequest.setType("PDF");
                   }else if(mulImageData.getFileType().equals("IMAGE")){
                       notesCreateRequest.setType("IMAGE");
                   }else if(mulImageData.getFileType().equals("DOC")){
                       notesCreateRequest.setType("DOC");
                   }else if(mulImageData.getFileType().equals("AUDIO")){
                       notesCreateRequest.setType("AUDIO");
                   }
                   // Code 0 is passed through process to addCustNotes and handed back in
                   // onResponse.
                   process(0);
               }else{
                   GenericToast.getInstance(activity).show(mulImageData.getFileType()+" "+Utils.getLocaleValue(activity,activity.getResources().getString(R.string.is_not_found)),Toast.LENGTH_SHORT);
               }
           }else {
               // The loader is started for text-only notes too, and onResponse closes it.
               activity.genericLoaderStart();
               notesCreateRequest.setType("TEXT");
               process(0);
           }
       }else{
           GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity,activity.getResources().getString(R.string.plz_enter_message)),Toast.LENGTH_SHORT);
       }
    }

    /**
     * Clears old buttons first, so a repeat call does not duplicate them. A note type whose icon
     * is null gets no button, and a null or empty list hides both the label and the row.
     */
    private void attachTypeView(FlowLayout ll_attach_types, FontTextView tv_attach) {
        ll_attach_types.removeAllViews();
        if (application.getConfig().getCustomer().getNoteTypes() != null &&
                !application.getConfig().getCustomer().getNoteTypes().isEmpty()) {
            ll_attach_types.setVisibility(View.VISIBLE);
            tv_attach.setVisibility(View.VISIBLE);
            for (final LayoutDetails layoutDetails : application.getConfig().getCustomer()
                    .getNoteTypes()) {
                if (layoutDetails.getIcon() != null) {
                    final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_attach_file, null);
                    final ImageView iv_icon = view.findViewById(R.id.iv_icon);
                    FontTextView tv_name = view.findViewById(R.id.tv_name);
                    tv_name.setText(layoutDetails.getValue());
                    // The icon is fitted and centre-cropped into the button, with the generic
                    // attach icon shown until it loads.
                    Picasso.with(activity).load(layoutDetails.getIcon()).fit().centerCrop()
                            .placeholder(activity.getResources().getDrawable(R.drawable.ic_file_attach)).into(iv_icon);
                    // Color.parseColor throws IllegalArgumentException when the configured colour
                    // string cannot be parsed.
                    if (application.getConfig().getUi().isBg()) {
                        iv_icon.setColorFilter(Color.parseColor(application.getConfig().getUi()
                                .getColors().getHeader().getBg()));
                    } else {
                        iv_icon.setColorFilter(Color.parseColor(application.getConfig().getUi()
                                .getColors().getHeader().getSlider()));
                    }
                    // IMAGE opens the activity's photo dialog with this dialog as the receiver,
                    // and the result arrives in clickImage. PDF, DOC and AUDIO first need storage
                    // read permission. When it is missing, the picker is opened later by
                    // onPermissionReceived instead of here.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (layoutDetails.getKey().equals("IMAGE")) {
                                activity.showAddPhotoDialog(false,true, instance);

                            } else if (layoutDetails.getKey().equals("PDF")) {
                                if (readPermission(layoutDetails.getKey())) {
                                    Utils.loadPdfFile(activity);
                                }
                            } else if (layoutDetails.getKey().equals("DOC")) {
                                if (readPermission(layoutDetails.getKey())) {
                                    Utils.loadDocFile(activity);
                                }
                            } else if (layoutDetails.getKey().equals("AUDIO")) {
                                if (readPermission(layoutDetails.getKey())) {
                                    Utils.loadAudioFile(activity);
                                }
                            }
                        }
                    });
                    ll_attach_types.addView(view);
                }
            }
        } else {
            tv_attach.setVisibility(View.GONE);
            ll_attach_types.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when read access is already granted. Otherwise it registers this dialog as the
     * activity's permission receiver, requests access with a code tied to the file key and returns
     * false. A key other than PDF, DOC or AUDIO is requested with code 0, which
     * onPermissionReceived ignores.
     */
    private boolean readPermission(String key) {
        boolean isPermission = true;

        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED) {
            activity.permissionReceived = instance;
            // request code tells onPermissionReceived which picker to open
            int requestCode = 0;
            if (key.equals("PDF")) {
                requestCode = com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_READ_PDF;
            } else if (key.equals("DOC")) {
                requestCode = com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_READ_DOC;
            } else if (key.equals("AUDIO")) {
                requestCode = com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_READ_AUDIO;
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            isPermission = false;
        }
        return isPermission;
    }

    /**
     * Sound, signature and document results from the photo dialog are not handled here. Those file
     * types reach this dialog through onActivityResult instead.
     */
    @Override
    public void getSound(MulImageData mulImageData, Intent data) {

    }

    @Override
    public void getSignature(MulImageData mulImageData, Uri uri) {

    }

    @Override
    public void getDocument(MulImageData mulImageData, Intent data) {

    }

    /**
     * The passed data is kept only briefly, because uploadImage replaces it with a record built
     * from the processed URI.
     */
    @Override
    public void clickImage(MulImageData mulImageData, Uri uri) {
        this.mulImageData=mulImageData;
        uploadImage(uri);
    }

    @Override
    public void clickRemove() {

    }

    /**
     * Despite the name, nothing is uploaded here: it only shows the preview and stores the pending
     * IMAGE attachment, and the upload waits until Add. The stored record holds a URI and a path
     * but no URL, so addNotes takes the upload branch for it.
     */
    private void uploadImage(Uri uri) {
        ll_attach.setVisibility(View.GONE);
        iv_attach_file.setVisibility(View.VISIBLE);
        tv_clear.setVisibility(View.VISIBLE);
        Uri fnUri = ImagePickHelper.comparesImage(uri, activity);
        mulImageData = new MulImageData(fnUri, ImagePickHelper.getPaths(), null, false,"IMAGE");
        Picasso.with(activity).load(fnUri).placeholder(activity.getResources().getDrawable(R.drawable.ic_file_attach)).into(iv_attach_file);
    }

    /**
     * The loader is closed first, whatever the outcome. Only a response that Utils.handleResponse
     * accepts and that carries a body sets the shared refresh flag and dismisses the dialog.
     * Otherwise the dialog stays open, and the user can try again.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int code) {
        activity.genericLoaderClose();
        if(Utils.handleResponse(instance,error,genericResponse,activity,code)){
            if(genericResponse!=null){
                Constants.REFRESH_DATA=true;
                if(instance!=null && instance.isShowing()){
                    instance.dismiss();
                    instance=null;
                }
            }
        }
    }

    /**
     * Logout, network-error and timeout callbacks need no action from this dialog, and getEntity
     * supplies no entity.
     */
    @Override
    public void onLogOut(int code) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int code) {
        return null;
    }

    /**
     * The shared refresh flag is cleared before each send, so it is true afterwards only when
     * onResponse saw a successful reply.
     */
    @Override
    public void process(int code) {
        Constants.REFRESH_DATA=false;
        TrackAPIManager.getInstance().addCustNotes(instance,notesCreateRequest,application.getCurrentUser(),code);
    }

    @Override
    public void getLocation(String key, GeoData geoData, LinkedHashMap<String, Object> latlng) {

    }

    /**
     * The returned record replaces the pending one, and addNotes runs again. The note therefore
     * goes out with the uploaded file's details and the message as it reads at that moment.
     */
    @Override
    public void uploadSuccess(MulImageData mulImageData) {
        this.mulImageData=mulImageData;
        addNotes();
    }

    /**
     * Closes the loader and offers a retry. Yes re-uploads the same data only when it still has a
     * URI, and restarts the loader. No leaves the dialog open with the attachment kept, so Add can
     * be pressed again.
     */
    @Override
    public void uploadError(final MulImageData data) {
        activity.genericLoaderClose();
        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }
        newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if(data!=null && data.getUri()!=null) {
                    activity.genericLoaderStart();
                    ImagePickHelper.uploadImageTos3(activity, instance, data,"customer/notes");
                }
            }
            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(activity,activity.getResources().getString(R.string.uploading_failed)),
                Utils.getLocaleValue(activity,activity.getResources().getString(R.string.uploading_again)),
                Utils.getLocaleValue(activity,activity.getResources().getString(R.string.retry)));
        // The localized "confirm" string is used as the fragment tag.
        newFragment.show(activity.getSupportFragmentManager(), Utils.getLocaleValue(activity,
                activity.getResources().getString(R.string.confirm)));
    }

    /**
     * Always reports the dialog as available to the upload helper.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Not a Dialog override. It runs only when something calls it with the picker result. The
     * helper.Constants codes PDF_CODE, DOC_CODE and AUDIO_CODE map to PDF, DOC and AUDIO.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and unknown request codes are ignored. For a match, the picked URI is
        // taken from the result intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == com.cyrobex.track.helper.Constants.PDF_CODE) {
                Uri uri = data.getData();
                uploadPDFDOC(uri, "PDF");
            } else if (requestCode == com.cyrobex.track.helper.Constants.DOC_CODE) {
                Uri uri = data.getData();
                uploadPDFDOC(uri, "DOC");
            }else if (requestCode == com.cyrobex.track.helper.Constants.AUDIO_CODE) {
                Uri uri = data.getData();
                uploadPDFDOC(uri, "AUDIO");
            }
        }
    }

    /**
     * Despite the name, nothing is uploaded here: it checks the pick and stores it as the pending
     * attachment. A URI that FileManager cannot turn into a path is dropped without a message.
     */
    private void uploadPDFDOC(Uri uri, String fileType) {
        String fileName = (Calendar.getInstance().getTimeInMillis() + empCustomerId);
        if (fileType != null) {
            String path = FileManager.getPath(activity, uri);
            if (path != null) {
                // The extension includes the dot and keeps its case. For example,
                // "/sdcard/report.pdf" gives ".pdf" and is accepted as PDF, "report.PDF" gives
                // ".PDF" and gets the invalid-file toast, and a name without a dot gives "".
                int dot = path.lastIndexOf(".");
                String ext = dot >= 0 ? path.substring(dot) : "";
                if (fileType.equals("PDF") && ext.equals(".pdf")) {
                    mulImageData = new MulImageData(uri, path, null, false,"PDF");
                    iv_attach_file.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pdf_file));
                    ll_attach.setVisibility(View.GONE);
                    iv_attach_file.setVisibility(View.VISIBLE);
                    tv_clear.setVisibility(View.VISIBLE);
                } else if (fileType.equals("DOC") && ext.equals(".doc")) {
                    mulImageData = new MulImageData(uri, path, null, false,"DOC");
                    iv_attach_file.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_word_file));
                    ll_attach.setVisibility(View.GONE);
                    iv_attach_file.setVisibility(View.VISIBLE);
                    tv_clear.setVisibility(View.VISIBLE);
                } else if (fileType.equals("AUDIO")) {
                    mulImageData = new MulImageData(uri, path, null, false,"AUDIO");
                    iv_attach_file.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play));
                    ll_attach.setVisibility(View.GONE);
                    iv_attach_file.setVisibility(View.VISIBLE);
                    tv_clear.setVisibility(View.VISIBLE);
                } else {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity,
                            activity.getResources().getString(R.string.plz_choose_valid_file)), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Runs after the activity reports the permission result for a code set in readPermission, and
     * opens the picker that the blocked click would have opened. Code 0 and any other value do
     * nothing.
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_READ_AUDIO) {
            Utils.loadAudioFile(activity);
        } else if (requestCode == com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_READ_PDF) {
            Utils.loadPdfFile(activity);
        } else if (requestCode == com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_READ_DOC) {
            Utils.loadDocFile(activity);
        }

    }
}
