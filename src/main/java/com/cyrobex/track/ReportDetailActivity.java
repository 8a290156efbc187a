/*
 * Loads one report's columns and rows from the server, draws them as a grid of fixed-width cells,
 * and offers to export the same report as PDF or Excel. onCreate reads the report id and title
 * from the launching intent, themes the header from the application config and calls process(0).
 * The response fills columnsList and rowList, and refreshList rebuilds the header and body views
 * from those lists, so resume, configuration changes and closing the export popup all redraw
 * without a new request. Choosing an export format stores it in typeFormat, which survives a
 * storage permission request; Utils.downloadFile then saves the file, and downloadResponse opens
 * it in a viewer and finishes the activity.
 */
package com.cyrobex.track;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnReportPostResult;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ReportRow;
import com.cyrobex.track.model.ReportRowList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.ReportDetailsResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class ReportDetailActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity {

    private ProgressBar pb_loader;
    /**
     * Points at this activity; it is the context for locale lookups, dialogs and API calls, and
     * getContext returns it.
     */
    private ReportDetailActivity instance;
    /**
     * report_id comes from the "id" intent extra and is sent with both the details request and the
     * export download; title starts from the "title" extra and is replaced by the server's title
     * once the response arrives.
     */
    private String report_id = null, title;
    private TextView header_title;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private LinearLayout tb_header, tb_body;
    /**
     * Column names in server order, kept after the first load so every redraw can rebuild the
     * table from memory.
     */
    private List<String> columnsList = new ArrayList<>();
    /**
     * Each inner list is one table row, with one ReportRowList per cell.
     */
    private List<List<ReportRowList>> rowList = new ArrayList<>();
    private TrackApplication application;
    /**
     * At most one export popup is kept; popUpWindow dismisses any popup still showing before it
     * builds a new one.
     */
    private PopupWindow popupWindow;
    /**
     * Request code that routes the storage permission result back to onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION = 1;
    private static final String PDF = "pdf", XLS = "xls";
    /**
     * Export format chosen in the popup, PDF or XLS; it stays null until a label matches, and it
     * lives in a field so the download after a permission grant uses the same choice.
     */
    private String typeFormat = null;
    private static final String EXPORT_EXCEL = "Export Excel", EXPORT_PDF = "Export PDF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        report_id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        application = (TrackApplication) getApplication();
        setContentView(R.layout.dialog_report_details);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        tb_header = (LinearLayout) findViewById(R.id.tb_header);
        tb_body = (LinearLayout) findViewById(R.id.tb_body);
        View headerLayout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // Color.parseColor throws IllegalArgumentException for a malformed color string, so the
        // header colors in the config must be valid color strings.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);
        header_title = (TextView) findViewById(R.id.title);

        ImageView exportIcon = (ImageView) findViewById(R.id.iv_settings);
        exportIcon.setVisibility(View.VISIBLE);
        exportIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // Until the response replaces it, the header shows the localized label followed by the
        // intent title in brackets, or just the label when the title is null or empty.
        if (title != null && title.length() > 0)
            header_title.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.report_details)) + " ( " + title + " ) ");
        else
            header_title.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.report_details)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);

        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts the report load; the result arrives later through onResponse with id 0.
        process(0);

        exportIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popUpWindow(exportIcon);
            }
        });
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int id) {
        // The loader is hidden first so it disappears on errors as well as on success.
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, genericResponse, instance, id)) {
            ReportDetailsResponse response = null;
            // Only id 0, the details request started by process, is handled; the cast assumes that
            // response is a ReportDetailsResponse.
            if (id == 0) {
                response = (ReportDetailsResponse) genericResponse;
                // Columns and rows are appended to the held lists, and the header is rewritten
                // with the server's title before the table is drawn.
                columnsList.addAll(response.getColumns());
                title = response.getTitle();
                header_title.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.report_details)) + " ( " + title + " ) ");
                rowList.addAll(response.getRows());
                refreshList();
            }
        }
    }

    private void refreshList() {
        // Three cases: with both columns and rows present, the full table is drawn; with columns
        // but no rows, only the header is drawn and the no-record message is shown; with no
        // columns, the views are left as they are, as before the response has filled the lists.
        if (rowList != null && rowList.size() > 0 && columnsList != null && columnsList.size() > 0) {
            drawTableView();
        } else if (columnsList != null && columnsList.size() > 0 && rowList.size() == 0) {
            buildReportHeader();
            error_layout.setVisibility(View.VISIBLE);
            error_message.setText(Utils.getLocaleValue(instance, getResources().getString(R.string.no_record_found)));
        }
    }

    @Override
    public void process(int id) {
        // Any other id is ignored; the loader is shown only while the details request is in
        // flight.
        if (id == 0) {
            pb_loader.setVisibility(View.VISIBLE);
            TrackAPIManager.getInstance().reportDetails(instance, application.getCurrentUser(), report_id, id);
        }
    }

    @Override
    public void onLogOut(int id) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or other configuration change rebuilds the table from the held lists without
        // a new request.
        refreshList();
    }

    @Override
    public Context getContext() {
        return instance;
    }

    private void drawTableView() {
        // The header is built first so its column cells sit above the body rows; both methods
        // clear their containers before adding views, so repeated calls do not stack copies.
        buildReportHeader();
        buildReportBody();
    }

    private void buildReportHeader() {
        tb_header.removeAllViews();
        tb_header.setVisibility(View.VISIBLE);
        String color = null;
        // The header cell color follows the config: the header background when isBg is true,
        // otherwise the slider color.
        if (application.getConfig().getUi().isBg())
            color = application.getConfig().getUi().getColors().getHeader().getBg();
        else
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
        // Both gradient stops have the same color, so the drawable paints a solid fill with a 1 px
        // white border; this one drawable is shared by every header cell.
        int[] colors = {Color.parseColor(color), Color.parseColor(color)};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(0f);
        gd.setStroke(1, Color.WHITE);
        if (columnsList.size() > 0) {
            LayoutInflater infalInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView txt_val;
            int count = 0;
            for (String data : columnsList) {
                txt_val = (TextView) infalInflater.inflate(R.layout.report_item, null);
                txt_val.setTextColor(Color.WHITE);
                txt_val.setBackground(gd);
                txt_val.setText(data);
                // Each header cell is tagged with its column index: 0 for the first column, 1 for
                // the next, and so on.
                txt_val.setTag(new Integer(count));
                txt_val.setPadding(12, 20, 12, 20);
                // Min and max width are both 300 px, so every header cell is exactly 300 px wide;
                // body cells use the same width so the columns line up. For example, five columns
                // make a header 1500 px wide.
                txt_val.setMinWidth(300);
                txt_val.setMaxWidth(300);
                txt_val.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams textViewDetails = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tb_header.addView(txt_val, textViewDetails);
                count++;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void buildReportBody() {
        tb_body.removeAllViews();
        LayoutInflater infalInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView txt_val;
        // One white drawable with a 1 px black border is shared by all body cells.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE); // Changes this drawbale to use a single color instead of a gradient
        gd.setCornerRadius(0.0f);
        gd.setStroke(1, Color.BLACK);
        if (rowList.size() > 0) {
            // Each row becomes one horizontal LinearLayout added to tb_body, holding one TextView
            // per cell.
            for (List<ReportRowList> data1 : rowList) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (ReportRowList data : data1) {
                    // Declared final so the click listener below can capture it.
                    final ReportRow reportRow;
                    // A cell shows only the first ReportRow of its data; a cell whose data is null
                    // or empty, or whose first entry is null, adds no view, so that row ends up
                    // with fewer cells than there are columns.
                    if (data.getData() != null && data.getData().size() > 0) {
                        reportRow = data.getData().get(0);
                        if (reportRow != null) {
                            txt_val = (TextView) infalInflater.inflate(R.layout.report_item, null);
                            txt_val.setMovementMethod(LinkMovementMethod.getInstance());
                            // Cells with a link are drawn in link blue and open the link in a
                            // viewer when tapped; cells without one show black text and ignore
                            // taps.
                            if (reportRow.getLink() != null)
                                txt_val.setTextColor(Color.parseColor("#0000EE"));
                            else
                                txt_val.setTextColor(Color.BLACK);
                            txt_val.setText(reportRow.getValue());
                            txt_val.setBackgroundDrawable(gd);
                            txt_val.setPadding(12, 20, 12, 20);
                            txt_val.setGravity(Gravity.CENTER);
                            txt_val.setMinWidth(300);
                            txt_val.setMaxWidth(300);
                            txt_val.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (reportRow.getLink() != null) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(reportRow.getLink()));
                                        try {
                                            startActivity(browserIntent);
                                        } catch (ActivityNotFoundException e) {
                                            // No app can open this link; the tap is ignored.
                                        }
                                    }
                                }
                            });
                            linearLayout.addView(txt_val, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        }
                    }
                }
                tb_body.setVisibility(View.VISIBLE);
                tb_body.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Shows the export options (Excel/PDF)
     *
     * @param top view the popup is anchored to
     */
    private void popUpWindow(View top) {
        // Two entries, Excel then PDF, in localized text; the click handler below matches on these
        // same texts to pick the format.
        List<String> list = new ArrayList<>();
        list.add(Utils.getLocaleValue(instance, getResources().getString(R.string.rp_exp_excel)));
        list.add(Utils.getLocaleValue(instance, getResources().getString(R.string.rp_exp_pdf)));

        LayoutInflater layoutInflater = LayoutInflater.from(instance);
        View popupView = layoutInflater.inflate(R.layout.report_export_view, null);
        LinearLayout linearLayout = (LinearLayout) popupView.findViewById(R.id.ll_pop_up);
        // A popup still showing is dismissed first, so tapping the icon again replaces it rather
        // than stacking a second one; its dismiss listener still redraws the table.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // The label with the most characters, not the one with the widest drawn text, sets the
        // popup width.
        String longName = "";
        for (String e : list)
            if (e.length() > longName.length())
                longName = e;

        FontTextView tv_menu_title = new FontTextView(instance);
        tv_menu_title.setTextSize(13);
        tv_menu_title.setPadding(10, 10, 10, 10);
        tv_menu_title.setText(longName);
        // measure(0, 0) passes UNSPECIFIED specs, so the result is the label's natural width at
        // size 13 with 10 px padding; 140 px is then added, so a label measuring 200 px gives a
        // popup 340 px wide.
        tv_menu_title.measure(0, 0);
        int width = tv_menu_title.getMeasuredWidth();
        width += 140;
        popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside touch and focus lets a tap outside the
        // popup, or the back key, dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(top, 0, 0);

        for (String value : list) {
            LayoutInflater menuItem = LayoutInflater.from(instance);
            View menuView = menuItem.inflate(R.layout.report_export_item, null);
            final FontTextView tv_menu_title1 = (FontTextView) menuView.findViewById(R.id.tv_menu_title);
            tv_menu_title1.setText(value);
            tv_menu_title1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The format is set only when the label equals one of the localized export labels;
                    // otherwise typeFormat keeps its previous value, which is null at first.
                    if (tv_menu_title1.getText().toString().equals(Utils.getLocaleValue(instance, getResources().getString(R.string.rp_exp_pdf)))) {
                        typeFormat = PDF;
                    } else if (tv_menu_title1.getText().toString().equals(Utils.getLocaleValue(instance, getResources().getString(R.string.rp_exp_excel)))) {
                        typeFormat = XLS;
                    }

                    // Both storage permissions must already be granted for the download to start
                    // at once; otherwise both are requested and the download resumes in
                    // onRequestPermissionsResult with the stored typeFormat.
                    if (PermissionChecker.checkSelfPermission(instance, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                            PermissionChecker.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                        // The result callback passes the saved file name and the same format on to
                        // downloadResponse.
                        Utils.downloadFile(instance, application.getCurrentUser(), report_id, typeFormat, instance, new OnReportPostResult() {
                            @Override
                            public void sendResult(boolean success, String downloadedFile) {
                                downloadResponse(success, downloadedFile, typeFormat);
                            }
                        });
                    } else {
                        ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                    }
                }
            });
            linearLayout.addView(menuView);
        }
        // Closing the popup, whether by choosing an item or by tapping outside, redraws the table
        // from the held lists.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                refreshList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the held lists on every resume, for example after returning from the
        // settings screen.
        refreshList();
    }

    private void downloadResponse(boolean success, String fileName, String typeFormat) {
        if (success) {
            File file = null;
            // The file name reported by downloadFile is resolved inside the public Downloads
            // directory.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
            Uri URI = AndroidUtils.getURIFromFile(instance, file);
            // The viewer is granted read access to the URI returned by
            // AndroidUtils.getURIFromFile.
            int intentFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(intentFlags);
                // The MIME type picks the viewer: PDF maps to application/pdf and XLS to
                // application/vnd.ms-excel; with no format set, the intent carries no data.
                if (typeFormat != null) {
                    if (typeFormat.equals(PDF))
                        intent.setDataAndType(URI, "application/pdf");
                    else if (typeFormat.equals(XLS))
                        intent.setDataAndType(URI, "application/vnd.ms-excel");
                }
                startActivity(intent);
            } catch (ActivityNotFoundException apnfe) {
                // When no installed app handles the type, a short toast reports it instead of the
                // exception escaping.
                GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.rp_no_reader_found)), Toast.LENGTH_SHORT);
            }
        }
        // Whether the download succeeded or failed, the popup is dismissed and the activity
        // finishes.
        popupWindow.dismiss();
        instance.finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                boolean allowed = grantResults.length > 0;
                // Any denial opens the settings dialog and skips the download. An empty result
                // array, from an interrupted request, skips the download without the dialog.
                for (int res : grantResults) {
                    if (res == PackageManager.PERMISSION_DENIED) {
                        openDialogIfPermissionFailed(Utils.getLocaleValue(instance, getResources().getString(R.string.open_settings)));
                        allowed = false;
                        break;
                    }
                }
                if (allowed) {
                    // This is the same download as the direct path in the popup, using the format
                    // chosen before the permission request.
                    Utils.downloadFile(instance, application.getCurrentUser(), report_id, typeFormat, instance, new OnReportPostResult() {
                        @Override
                        public void sendResult(boolean success, String downloadedFile) {
                            downloadResponse(success, downloadedFile, typeFormat);
                        }
                    });
                }
                break;
        }
    }

    private void openDialogIfPermissionFailed(String alertMessage) {
        // The positive button opens this app's system details screen so the user can grant storage
        // access; the negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage)
                .setPositiveButton(Utils.getLocaleValue(instance, getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(Utils.getLocaleValue(instance, getResources().getString(R.string.cncl)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean loaded() {
        // Loaded only when the current user is present and the application reports itself loaded.
        if (application.getCurrentUser() != null && application.loaded()) {
            return true;
        }
        return false;
    }

    @Override
    public void logout() {

    }

    @Override
    public Object getEntity(int id) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void handleMemory() {

    }
}
