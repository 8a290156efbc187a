/*
 * Shows a form dialog for adding or editing a reminder. The user picks one type from a spinner,
 * enters frequency and repeat counts, and builds sets of channels and audience entries that appear
 * as removable chips. The constructor copies the option lists from a Reminder behind a shared
 * placeholder at index 0. onCreate styles the form, wires the spinners, prefills the form from a
 * ReminderRequest when one is given, and validates on the done button. Selection state lives in
 * the selected flag of each KeyValue, which the spinner listeners, buildDataView and getList all
 * read and write, and a valid form becomes a new ReminderRequest handed to OnGetReminder.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.OnGetReminder;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Reminder;
import com.cyrobex.track.request.ReminderRequest;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The mode depends on whether a ReminderRequest was passed: null means add, and non-null means
 * edit, which locks the type spinner and prefills every field.
 */
public class TaskReminderDialog extends GenericDialog {

    /**
     * Receives the built request on a valid submit; when it is null, the done button still
     * validates but neither delivers nor dismisses.
     */
    private OnGetReminder onGetReminder;
    /**
     * Source of the UI colour config read in onCreate.
     */
    private TrackApplication application;
    /**
     * The hosting context cast to BaseActivity, used for strings, system services and the fragment
     * manager that shows confirmation dialogs.
     */
    private BaseActivity baseActivity;
    /**
     * Each option list has the placeholder at index 0, and the flags on its items are the current
     * selections, so spinner positions map directly onto these indices.
     */
    private List<KeyValue> types = new ArrayList<>();
    private List<KeyValue> channels = new ArrayList<>();
    private List<KeyValue> audience = new ArrayList<>();
    /**
     * Self reference used inside the anonymous listeners; it is cleared after a successful submit.
     */
    private TaskReminderDialog instance = this;
    /**
     * Non-null puts the dialog in edit mode; its type, counts, channels, audience and id prefill
     * the form, and the id is reused on submit.
     */
    private ReminderRequest selectedReminder;
    /**
     * Keys of types to flag as selected, consulted only in add mode.
     */
    private List<String> selectedTypes;

    public TaskReminderDialog(@NonNull Context context, Reminder reminder, OnGetReminder onGetReminder, ReminderRequest reminderRequest, List<String> selectedTypes) {
        super(context);
        // Window features must be requested before content is set, so this runs here rather than
        // in onCreate; the soft keyboard also starts hidden.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity, otherwise this cast throws.
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.onGetReminder = onGetReminder;
        this.types = new ArrayList<>();
        this.channels = new ArrayList<>();
        this.audience = new ArrayList<>();
        // One placeholder object, keyed "12345", heads all three lists; because the same instance
        // is shared, a change to its selected flag shows in every list, and buildDataView
        // recognises it by that key.
        KeyValue dummyKeyDefault = new KeyValue("12345", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
        types.add(dummyKeyDefault);
        channels.add(dummyKeyDefault);
        audience.add(dummyKeyDefault);
        // A null reminder, or a null list inside it, leaves only the placeholder in that list.
        if (reminder != null) {
            if (reminder.getTypes() != null) {
                types.addAll(reminder.getTypes());
            }
            if (reminder.getChannels() != null) {
                channels.addAll(reminder.getChannels());
            }
            if (reminder.getAudience() != null) {
                audience.addAll(reminder.getAudience());
            }
        }
        this.selectedReminder = reminderRequest;
        this.selectedTypes = selectedTypes;
    }

    /**
     * Hides the soft keyboard using the window token of the given field; the done handler calls it
     * for both input fields before delivering the result.
     */
    public void hideKeyboard(FontEditTextView freq) {
        InputMethodManager inputMethodManager = (InputMethodManager) baseActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(freq.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Header colours come from the app config: the slider colour tints the home icon and the
        // bg colour fills the header.
        setContentView(R.layout.dialog_task_reminder);
        View view = findViewById(R.id.header_layout);
        ImageView imageView = (ImageView) findViewById(R.id.btnHome);
        imageView.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), view);

        TextView title = (TextView) findViewById(R.id.title);
        if (selectedReminder != null) {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_reminder)));
        } else {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_reminder)));
        }
        ImageView iv_done = findViewById(R.id.iv_done);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        // The header logo closes the dialog without delivering anything.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        Spinner spinner = (Spinner) findViewById(R.id.spn_type);
        LinearLayout ll_show_fields = (LinearLayout) findViewById(R.id.ll_show_fields);
        FontEditTextView freq = findViewById(R.id.et_freq);
        FontEditTextView repeat = findViewById(R.id.et_repeat);
        Spinner channelsSpinner = (Spinner) findViewById(R.id.spn_channels);
        Spinner audienceSpinner = (Spinner) findViewById(R.id.spn_audience);
        LinearLayout ll_channels = findViewById(R.id.ll_channels);
        FlowLayout fl_channels = findViewById(R.id.fl_channels);
        LinearLayout ll_audience = findViewById(R.id.ll_audience);
        FlowLayout fl_audience = findViewById(R.id.fl_audience);
        String color;

        // Field underline colour is the header background when the UI config flags a background,
        // otherwise the slider colour.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
        }
        spinner.setBackground(Utils.getSelectorDrawable(color));
        ll_channels.setBackground(Utils.getSelectorDrawable(color));
        ll_audience.setBackground(Utils.getSelectorDrawable(color));
        freq.setBackground(Utils.getSelectorDrawable(color));
        repeat.setBackground(Utils.getSelectorDrawable(color));
        // In add mode each type is flagged selected exactly when its key is in selectedTypes; in
        // edit mode the type flags keep whatever values they arrived with.
        if (selectedReminder == null) {
            for (KeyValue type : types) {
                if (selectedTypes != null && !selectedTypes.isEmpty() && selectedTypes.contains(type.getKey())) {
                    type.setSelected(true);
                } else {
                    type.setSelected(false);
                }
            }
        }
        // Channel and audience flags start cleared in both modes, so chips come only from user
        // picks or from the edit prefill below.
        for (KeyValue channel : channels) {
            channel.setSelected(false);
        }
        for (KeyValue aud : audience) {
            aud.setSelected(false);
        }
        // Each adapter gets its own copy of the list, so a change in order or content reaches it
        // only through updateData; the copies hold the same KeyValue objects as the fields.
        ObjectSpinnerAdapter typeSpinnerAdapter = new ObjectSpinnerAdapter((List) new ArrayList<>(types), baseActivity,
                11);
        spinner.setAdapter(typeSpinnerAdapter);
        typeSpinnerAdapter.notifyDataSetChanged();

        ObjectSpinnerAdapter channelSpinnerAdapter = new ObjectSpinnerAdapter((List) new ArrayList<>(channels), baseActivity,
                11);
        channelsSpinner.setAdapter(channelSpinnerAdapter);
        channelSpinnerAdapter.notifyDataSetChanged();

        ObjectSpinnerAdapter audienceSpinnerAdapter = new ObjectSpinnerAdapter((List) new ArrayList<>(audience), baseActivity,
                11);
        audienceSpinner.setAdapter(audienceSpinnerAdapter);
        audienceSpinnerAdapter.notifyDataSetChanged();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue selected = (KeyValue) parent.getItemAtPosition(position);
                // Choosing an already-selected type hides the fields and done button when adding.
                // Only a non-placeholder pick shows them.
                if (position != 0 && (!selected.isSelected() || selectedReminder != null)) {
                    // In edit mode an already-flagged type still shows the fields, because the
                    // locked type is the one being edited.
                    ll_show_fields.setVisibility(View.VISIBLE);
                    iv_done.setVisibility(View.VISIBLE);
                } else {
                    ll_show_fields.setVisibility(View.GONE);
                    iv_done.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        channelsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking an unflagged, non-placeholder channel flags channels at the same
                // position (the adapter copy keeps the order), rebuilds the chips, refreshes the
                // adapter and resets the spinner to the placeholder. Example: picking position 2
                // flags channels.get(2), adds its chip, and the spinner shows the placeholder
                // again. Picking the placeholder or an already-flagged item does nothing.
                KeyValue selected = (KeyValue) parent.getItemAtPosition(position);
                if (!selected.isSelected()) {
                    if (position != 0) {
                        channels.get(position).setSelected(true);
                        buildDataView(fl_channels, channels, channelsSpinner);
                        channelSpinnerAdapter.updateData((List) new ArrayList<KeyValue>(channels));
                        channelSpinnerAdapter.notifyDataSetChanged();
                        channelsSpinner.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        audienceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the channel spinner, applied to the audience list and its chip row.
                KeyValue selected = (KeyValue) parent.getItemAtPosition(position);
                if (!selected.isSelected()) {
                    if (position != 0) {
                        audience.get(position).setSelected(true);
                        buildDataView(fl_audience, audience, audienceSpinner);
                        audienceSpinnerAdapter.updateData((List) new ArrayList<KeyValue>(audience));
                        audienceSpinnerAdapter.notifyDataSetChanged();
                        audienceSpinner.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // In edit mode the type spinner is moved to the item whose key matches and is locked with
        // its arrow hidden; if no key matches, this loop neither moves the spinner nor shows the
        // fields.
        if (selectedReminder != null && selectedReminder.getType() != null) {
            int i = 0;
            for (KeyValue type : types) {
                if (type.getKey().equals(selectedReminder.getType())) {
                    spinner.setSelection(i);
                    spinner.setEnabled(false);
                    ll_show_fields.setVisibility(View.VISIBLE);
                    iv_done.setVisibility(View.VISIBLE);
                    typeSpinnerAdapter.arrowInvisible(true);
                    typeSpinnerAdapter.notifyDataSetChanged();
                    break;
                }
                i++;
            }
            // Counts are written as text, and the cursor is placed at the end of each field.
            freq.setText(String.valueOf(selectedReminder.getFrequency()));
            freq.setSelection(freq.getText().length());
            repeat.setText(String.valueOf(selectedReminder.getRepeat()));
            repeat.setSelection(repeat.getText().length());
            // Selection flags are only added here; channel and audience flags were cleared when
            // the form was built.
            if (selectedReminder.getChannels() != null && channels != null) {
                for (KeyValue channel : channels) {
                    if (selectedReminder.getChannels().contains(channel.getKey())) {
                        channel.setSelected(true);
                    }
                }
                // Chips are built once, after all matching flags are set; this also hides the
                // spinner if every real option is already chosen.
                buildDataView(fl_channels, channels, channelsSpinner);
            }
            if (selectedReminder.getAudience() != null && audience != null) {
                for (KeyValue aud : audience) {
                    if (selectedReminder.getAudience().contains(aud.getKey())) {
                        aud.setSelected(true);
                    }
                }
                buildDataView(fl_audience, audience, audienceSpinner);
            }
        }
        // Checks run in a fixed order of type, frequency, repeat, channels and audience, and only
        // the first failure shows its toast.
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder, and a list of size 1 holds nothing else, so
                // either case means no type was chosen.
                if (spinner.getSelectedItemPosition() != 0 && types.size() > 1) {
                    if (!freq.getText().toString().trim().isEmpty()) {
                        if (!repeat.getText().toString().trim().isEmpty()) {
                            // getList never returns null, so the empty check is what rejects a
                            // form with no chips.
                            List<String> channelsList = getList(channels);
                            if (channelsList != null && !channelsList.isEmpty()) {
                                List<String> audienceList = getList(audience);
                                if (audienceList != null && !audienceList.isEmpty()) {
                                    ReminderRequest reminderRequest = new ReminderRequest();
                                    // The type key and label are read from the types list at the
                                    // spinner position, which matches the adapter copy's order.
                                    reminderRequest.setType(types.get(spinner.getSelectedItemPosition()).getKey());
                                    reminderRequest.setTypeLabel(types.get(spinner.getSelectedItemPosition()).getValue());
                                    reminderRequest.setFrequency(Integer.parseInt(freq.getText().toString().trim()));
                                    reminderRequest.setRepeat(Integer.parseInt(repeat.getText().toString().trim()));
                                    reminderRequest.setChannels(channelsList);
                                    reminderRequest.setAudience(audienceList);
                                    // An edited reminder keeps its id; a new one gets the current
                                    // time in milliseconds as a string.
                                    if (selectedReminder != null && selectedReminder.getId() != null) {
                                        reminderRequest.setId(String.valueOf(selectedReminder.getId()));
                                    } else {
                                        reminderRequest.setId(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                                    }
                                    hideKeyboard(freq);
                                    hideKeyboard(repeat);
                                    // The dialog is dismissed only after the callback has received
                                    // the request, and instance is then cleared so this dismissal
                                    // runs once.
                                    if (onGetReminder != null) {
                                        onGetReminder.getReminder(reminderRequest);
                                        if (instance != null && instance.isShowing()) {
                                            instance.dismiss();
                                            instance = null;
                                        }
                                    }
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                            baseActivity.getResources().getString(R.string.plz_select_audience)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.plz_select_channel)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.plz_select_repeat)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources().getString(R.string.pl_sl_freq)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.rp_pl_sl_type)), Toast.LENGTH_SHORT);
                }
            }
        });

        // Each help icon opens a popup anchored to itself with its own localized text; the five
        // handlers differ only in the string they show.
        findViewById(R.id.iv_type_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.popUpWindow(v, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_reminder_type)),
                        baseActivity, application, 0);
            }
        });

        findViewById(R.id.iv_freq_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.popUpWindow(v, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_reminder_freq)),
                        baseActivity, application, 0);
            }
        });

        findViewById(R.id.iv_repeat_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.popUpWindow(v, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_reminder_repeat)),
                        baseActivity, application, 0);
            }
        });

        findViewById(R.id.iv_channel_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.popUpWindow(v, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_reminder_channels)),
                        baseActivity, application, 0);
            }
        });

        findViewById(R.id.iv_audience_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.popUpWindow(v, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_reminder_audience)),
                        baseActivity, application, 0);
            }
        });
    }

    /**
     * Collects the keys of flagged items in list order. Null or empty input returns an empty list,
     * never null. Example: [placeholder, A flagged, B] gives a list holding only A's key.
     */
    private List<String> getList(List<KeyValue> data){
        List<String> selected = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (KeyValue channel : data) {
                if (channel.isSelected()) {
                    selected.add(channel.getKey());
                }
            }
        }
        return selected;
    }

    /**
     * Rebuilds the chip row from scratch from the flagged items and shows or hides the spinner. It
     * is called after each pick, during the edit prefill and from its own remove handler, so each
     * call must produce the same row for the same flags.
     */
    private void buildDataView(FlowLayout flLayout, List<KeyValue> value, Spinner spinner) {
        // Clearing first keeps chips from being duplicated on each rebuild; the row is made
        // visible even when no chip is added.
        flLayout.removeAllViews();
        flLayout.setVisibility(View.VISIBLE);
        // For a null or empty list no chips are made and the spinner's visibility is left
        // unchanged.
        if (value != null && !value.isEmpty()) {
            // Stays true while only the placeholder item is left unselected
            boolean isDummy = true;
            List<KeyValue> tags = new ArrayList<>();
            // The copy holds the same items, so a flag cleared by a remove handler is seen in the
            // original list by getList and by later rebuilds.
            tags.addAll(value);
            for (KeyValue item : tags) {
                if (item.isSelected()) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                    TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                    tv_geo_title.setText(item.getValue());
                    ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                    flLayout.addView(view);
                    // The remove icon asks for confirmation; on yes the item is unflagged and the
                    // row is rebuilt, which can bring the spinner back.
                    iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    item.setSelected(false);
                                    buildDataView(flLayout, value, spinner);
                                }
                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " +
                                            item.getValue(), null).show(baseActivity.getSupportFragmentManager(),
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                        }
                    });
                } else {
                    // Any unflagged real option means something is still left to pick.
                    if (!item.getKey().equals("12345")) {
                        isDummy = false;
                    }
                }
            }
            // Example: channels [placeholder, A, B] with A and B flagged leave only the
            // placeholder unflagged, so the spinner hides; confirming removal of B's chip unflags
            // B, and the rebuild shows the spinner again.
            if (isDummy) {
                spinner.setVisibility(View.GONE);
            } else {
                spinner.setVisibility(View.VISIBLE);
            }
        }
    }
}
