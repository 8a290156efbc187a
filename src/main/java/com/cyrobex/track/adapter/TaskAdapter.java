/*
 * Feeds a list widget with one row per TaskList, reusing each inflated row through an InfoHolder
 * stored as the view's tag. getView fills the title, form title, priority, status, place, assignee
 * and creator fields and hides each section whose data is null. It also wires taps: the row opens
 * the task dialog, the priority icon shows a popup, and the direction icon opens a maps directions
 * link. It then builds a TaskTime list chosen by the task's status and passes it to stopView,
 * which inflates one timeline row per entry into the row's date layout. The accent colour comes
 * from the application's UI config and is read again on every bind.
 */
package com.cyrobex.track.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.TaskList;
import com.cyrobex.track.model.TaskTime;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskAdapter extends BaseAdapter {

    /**
     * Held by reference. updateTaskList swaps it without calling notifyDataSetChanged, so callers
     * must call that for the list widget to redraw.
     */
    private List<TaskList> taskLists;
    private final TrackApplication application;
    /**
     * Holds the row currently being bound. getView overwrites it on every call, either with a new
     * holder or with the one tagged on a recycled view.
     */
    InfoHolder infoHolder = new InfoHolder();
    private BaseActivity baseActivity;

    public TaskAdapter(List<TaskList> taskLists, BaseActivity baseActivity) {
        this.taskLists = taskLists;
        // The cast requires the activity's application context to be a TrackApplication, which
        // supplies the UI config read for every accent colour.
        this.application = (TrackApplication) baseActivity.getApplicationContext();
        this.baseActivity = baseActivity;
    }

    public void updateTaskList(List<TaskList> taskLists) {
        this.taskLists = taskLists;
    }

    @Override
    public int getCount() {
        return taskLists.size();
    }

    @Override
    public TaskList getItem(int i) {
        return taskLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id is not tied to a particular task once the list
        // is replaced.
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final TaskList task = getItem(i);
        final int color;
        // A null view means there is no row to recycle. The code inflates task_item, looks up
        // every child once and tags the holder on the view, so later binds of this row skip
        // findViewById.
        if (view == null) {
            view = baseActivity.getLayoutInflater().inflate(R.layout.task_item, null);
            infoHolder = new InfoHolder();
            infoHolder.titleView = (FontBoldTextView) view.findViewById(R.id.tv_title);
            infoHolder.priorityIcon = (ImageView) view.findViewById(R.id.iv_priority);
            infoHolder.statusText = (FontTextView) view.findViewById(R.id.tv_status);
            infoHolder.empIcon = (ImageView) view.findViewById(R.id.iv_emp_icon);
            infoHolder.empNameText = (FontTextView) view.findViewById(R.id.tv_emp_name);
            infoHolder.locationIcon = (ImageView) view.findViewById(R.id.iv_location_icon);
            infoHolder.addressText = (FontTextView) view.findViewById(R.id.tv_address);
            infoHolder.formTitleText = (FontTextView) view.findViewById(R.id.tv_form_title);

            infoHolder.priorityLayout = (RelativeLayout) view.findViewById(R.id.rl_priority);
            infoHolder.statusLayout = (RelativeLayout) view.findViewById(R.id.rl_status);
            infoHolder.firstCharText = (FontTextView) view.findViewById(R.id.tv_first_char);
            infoHolder.createdByText = (FontTextView) view.findViewById(R.id.tv_created_by);
            infoHolder.priorityText = (FontTextView) view.findViewById(R.id.tv_priority);
            infoHolder.dateLayout = (LinearLayout) view.findViewById(R.id.ll_date);
            infoHolder.noIconLayout = (RelativeLayout) view.findViewById(R.id.rl_no_icon);
            infoHolder.addressLayout = (RelativeLayout) view.findViewById(R.id.rl_address);
            infoHolder.locationDirIcon = (ImageView) view.findViewById(R.id.iv_location_dir);
            view.setTag(infoHolder);
        } else {
            // For a recycled row the holder comes from the tag set in the inflate branch. A field
            // that a branch below does not set keeps the value from the task this row last showed.
            infoHolder = (InfoHolder) view.getTag();
        }

        // isBg chooses the accent: the header background colour when true, the slider colour
        // otherwise. Color.parseColor throws IllegalArgumentException for a string it cannot
        // parse.
        if (application.getConfig().getUi().isBg()) {
            color = Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg());
        } else {
            color = Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider());
        }

        infoHolder.locationDirIcon.setColorFilter(color);
        // A present title is cut to one ellipsized line. A null title is set to empty text so a
        // recycled row does not keep the previous task's title.
        if (task.getTitle() != null) {
            infoHolder.titleView.setText(task.getTitle());
            infoHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            infoHolder.titleView.setMaxLines(1);
        } else {
            infoHolder.titleView.setText("");
        }
        if (Utils.isNotEmpty(task.getFormTitle())) {
            infoHolder.formTitleText.setVisibility(View.VISIBLE);
            infoHolder.formTitleText.setText(task.getFormTitle());
        } else {
            infoHolder.formTitleText.setVisibility(View.GONE);
        }
        // The priority colour tints the icon. Without one the filter is cleared, so a recycled row
        // drops the previous tint. The localized "priority" label is written only in the coloured
        // case.
        if (task.getPriorityColor() != null) {
            infoHolder.priorityIcon.setColorFilter(Color.parseColor(task.getPriorityColor()));
            infoHolder.priorityText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.priority)) + " : ");
        } else {
            infoHolder.priorityIcon.clearColorFilter();
        }
        // The priority section's visibility depends only on the priority value, independently of
        // whether a colour was given.
        if (task.getPriority() != null) {
            infoHolder.priorityLayout.setVisibility(View.VISIBLE);
        } else {
            infoHolder.priorityLayout.setVisibility(View.GONE);
        }
        // Status is shown after a " : " prefix in the accent colour. A null status hides the whole
        // status section.
        if (task.getStatus() != null) {
            infoHolder.statusLayout.setVisibility(View.VISIBLE);
            infoHolder.statusText.setText(" : " + task.getStatus());
            infoHolder.statusText.setTextColor(color);
        } else {
            infoHolder.statusLayout.setVisibility(View.GONE);
        }
        // With a place, the location icon is tinted black and the address section is shown. A null
        // place hides the section, including the direction icon inside it.
        if (task.getPlace() != null) {
            infoHolder.locationIcon.setColorFilter(baseActivity.getResources().getColor(R.color.black));
            infoHolder.addressLayout.setVisibility(View.VISIBLE);
            // Joins whichever of title and address exist. For example, title "Office" and address
            // "Main St" give "Office :- Main St". Only one of them gives that value alone, and
            // neither gives empty text.
            if (task.getPlace().getTitle() != null && task.getPlace().getAddress() != null) {
                infoHolder.addressText.setText(task.getPlace().getTitle() + " :- " + task.getPlace().getAddress());
            } else if (task.getPlace().getTitle() != null && task.getPlace().getAddress() == null) {
                infoHolder.addressText.setText(task.getPlace().getTitle());
            } else if (task.getPlace().getTitle() == null && task.getPlace().getAddress() != null) {
                infoHolder.addressText.setText(task.getPlace().getAddress());
            } else {
                infoHolder.addressText.setText("");
            }
            // The direction icon appears only when both latitude and longitude are non-null. The
            // listener reads them from the task when the icon is tapped.
            if (task.getPlace().getLat() != null && task.getPlace().getLng() != null) {
                infoHolder.locationDirIcon.setVisibility(View.VISIBLE);
                infoHolder.locationDirIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri.Builder uri = new Uri.Builder();
                        // Builds a maps directions URL with the query parameters api=1 and
                        // destination "lat,lng". An ACTION_VIEW intent then lets the system pick
                        // an app that handles the link.
                        uri.scheme("https").authority("www.google.com").appendPath("maps").appendPath("dir").appendPath("").appendQueryParameter("api", "1").appendQueryParameter("destination", task.getPlace().getLat() + "," + task.getPlace().getLng());
                        String path = uri.build().toString();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(path));
                        baseActivity.startActivity(intent);
                    }
                });
            } else {
                infoHolder.locationDirIcon.setVisibility(View.GONE);
            }
        } else {
            infoHolder.addressLayout.setVisibility(View.GONE);
        }
        // Set on every bind whether or not a priority exists. The null check inside makes the tap
        // do nothing when there is none; otherwise the popup shows the priority text.
        infoHolder.priorityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (task.getPriority() != null) {
                    AndroidUtils.popUpWindow(view, task.getPriority(), baseActivity, application, 0);
                }
            }
        });

        if (task.getEmpName() != null) {
            infoHolder.empNameText.setText(task.getEmpName());
        } else {
            infoHolder.empNameText.setText("");
        }
        // There are three avatar cases. A thumbnail URL is loaded by Picasso with the user
        // drawable as placeholder. No thumbnail but a name shows initials on a coloured tile.
        // Neither shows the default user drawable.
        if (task.getEmpThumb() != null) {
            infoHolder.empIcon.setVisibility(View.VISIBLE);
            infoHolder.noIconLayout.setVisibility(View.GONE);
            Picasso.with(baseActivity).load(task.getEmpThumb()).placeholder(baseActivity.getResources().getDrawable(R.drawable.user)).into(infoHolder.empIcon);
        } else {
            if (task.getEmpName() != null) {
                infoHolder.empIcon.setVisibility(View.GONE);
                infoHolder.noIconLayout.setVisibility(View.VISIBLE);
                // The tile background and the initials' colour change only when empColor is
                // present. The same parsed colour drives the dark check that picks white or black
                // text.
                if (task.getEmpColor() != null) {
                    infoHolder.noIconLayout.setBackgroundColor(Color.parseColor(task.getEmpColor()));
                    if (Utils.isColorDark(Color.parseColor(task.getEmpColor()))) {
                        // Initials get the colour that contrasts with the empColor background.
                        infoHolder.firstCharText.setTextColor(Color.WHITE);
                    } else {
                        infoHolder.firstCharText.setTextColor(Color.BLACK);
                    }
                }
                // The initials come from Utils.firstTWoCharString and are upper-cased. A null
                // result leaves the initials text as it was.
                String userChars = Utils.firstTWoCharString(task.getEmpName());
                if (userChars != null) {
                    infoHolder.firstCharText.setText(userChars.toUpperCase());
                }
            } else {
                infoHolder.empIcon.setVisibility(View.VISIBLE);
                infoHolder.noIconLayout.setVisibility(View.GONE);
                // Cancels any pending Picasso load aimed at this ImageView, so a load started for
                // an earlier task cannot later replace the default drawable.
                Picasso.with(baseActivity).cancelRequest(infoHolder.empIcon);
                infoHolder.empIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.user));
            }
        }
        // Replaced on every bind, so a tap always refers to the task this row currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is looked up by the task_view string resource.
                int taskViewPermission = Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.task_view));
                // The task dialog opens only when the permission lookup returns View.VISIBLE. Any other value
                // ignores the tap.
                if (taskViewPermission == View.VISIBLE) {
                    baseActivity.showCreateTaskDialog(task);
                }
            }
        });


        if (task.getCreator() != null) {
            infoHolder.createdByText.setText(task.getCreator());
        } else {
            infoHolder.createdByText.setText("");
        }
        // Timeline entries depend on status. PENDING lists the scheduled start and end. INPROGRESS
        // lists the scheduled start and the actual start. COMPLETED lists start, started and
        // completed. Any other or null status leaves the list empty. Each timestamp is epoch
        // milliseconds formatted with the shared COMMON_DATE_FORMAT, and each entry carries a type
        // tag that stopView matches on.
        List<TaskTime> taskTimeList = new ArrayList<>();
        if (task.getStatus() != null) {
            if (task.getStatus().equals("PENDING")) {
                if (task.getStart() != null) {
                    taskTimeList.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_start)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(task.getStart())), "START"));
                }
                if (task.getEnd() != null) {
                    taskTimeList.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_end)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(task.getEnd())), "END"));
                }
            } else if (task.getStatus().equals("INPROGRESS")) {
                if (task.getStart() != null) {
                    taskTimeList.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_start)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(task.getStart())), "START"));
                }
                if (task.getStarted() != null) {
                    taskTimeList.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_started)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(task.getStarted())), "STARTED"));
                }
            } else if (task.getStatus().equals("COMPLETED")) {
                if (task.getStart() != null) {
                    taskTimeList.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_start)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(task.getStart())), "START"));
                }
                if (task.getStarted() != null) {
                    taskTimeList.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_started)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(task.getStarted())), "STARTED"));
                }
                if (task.getComplete() != null) {
                    taskTimeList.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_completed)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(task.getComplete())), "COMPLETED"));
                }
            }
        }

        // The flag is 1 only when both times exist and completion is strictly after the scheduled
        // end. For example, end 1000 and complete 2000 give 1, while equal times give 0. Each
        // branch calls stopView the same way, differing only in this flag.
        int completedVisible = 0;
        if (task.getComplete() != null && task.getEnd() != null) {
            if (getDate(task.getComplete()).after(getDate(task.getEnd()))) {
                completedVisible = 1;
                stopView(taskTimeList, infoHolder.dateLayout, completedVisible, task.getStatus());
            } else {
                completedVisible = 0;
                stopView(taskTimeList, infoHolder.dateLayout, completedVisible, task.getStatus());
            }
        } else {
            completedVisible = 0;
            stopView(taskTimeList, infoHolder.dateLayout, completedVisible, task.getStatus());
        }
        return view;
    }

    /**
     * Wraps epoch milliseconds in a Calendar for the default time zone. The caller compares two of
     * these with after(), which depends only on the instants.
     */
    public Calendar getDate(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar;
    }

    @SuppressLint("SetTextI18n")
    private void stopView(List<TaskTime> stopModels, LinearLayout dateLayout, int isCompleted, String status) {
        // The layout belongs to a possibly recycled row, so rows from the previous bind are
        // removed before new ones are added.
        dateLayout.removeAllViews();
        if (stopModels.size() > 0) {
            // position is 1-based, so it equals the list size on the last entry, whose connector
            // line is hidden. For example, three entries show lines under the first two only.
            int position = 1;
            for (final TaskTime model : stopModels) {
                View customView = LayoutInflater.from(baseActivity).inflate(R.layout.task_time_view, null);
                ImageView dot = (ImageView) customView.findViewById(R.id.iv_dot);
                ImageView line = (ImageView) customView.findViewById(R.id.iv_line);
                TextView time = (TextView) customView.findViewById(R.id.tv_time);
                TextView title = (TextView) customView.findViewById(R.id.tv_title);
                RelativeLayout animateLayout = (RelativeLayout) customView.findViewById(R.id.rl_animate);
                ImageView animate = (ImageView) customView.findViewById(R.id.iv_animate);
                RelativeLayout completeLayout = (RelativeLayout) customView.findViewById(R.id.rl_container);

                time.setText(model.getDate());
                title.setText(" (" + model.getTitle() + ")");

                if (stopModels.size() == position) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }

                // The animated marker always takes the accent colour, whether or not it is made
                // visible below.
                if (application.getConfig().getUi().isBg()) {
                    animate.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    animate.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                // When completion was late, the COMPLETED entry's time and title take the accent
                // colour, and tapping its container shows the localized completed_time_hint popup.
                // Every other entry gets black text.
                if (isCompleted == 1 && model.getTimeType().equals("COMPLETED")) {
                    if (application.getConfig().getUi().isBg()) {
                        time.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                        title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        time.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    completeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AndroidUtils.popUpWindow(view, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.completed_time_hint)), baseActivity, application, 0);

                        }
                    });
                } else {
                    time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    title.setTextColor(baseActivity.getResources().getColor(R.color.black));
                }

                // At most one entry per status becomes the current marker, with its dot replaced
                // by the animated icon. START blinks for PENDING and STARTED blinks for
                // INPROGRESS. COMPLETED shows the icon for COMPLETED without starting the
                // animation.
                if (status != null) {
                    if (status.equals("PENDING")) {
                        if (model.getTimeType() != null && model.getTimeType().equals("START")) {
                            dot.setVisibility(View.GONE);
                            animateLayout.setVisibility(View.VISIBLE);
                            animate.startAnimation(AnimationUtils.loadAnimation(baseActivity.getApplicationContext(), R.anim.blinking_animation));
                        }
                    } else if (status.equals("INPROGRESS")) {
                        if (model.getTimeType() != null && model.getTimeType().equals("STARTED")) {
                            dot.setVisibility(View.GONE);
                            animateLayout.setVisibility(View.VISIBLE);
                            animate.startAnimation(AnimationUtils.loadAnimation(baseActivity.getApplicationContext(), R.anim.blinking_animation));
                        }
                    } else if (status.equals("COMPLETED")) {
                        if (model.getTimeType() != null && model.getTimeType().equals("COMPLETED")) {
                            dot.setVisibility(View.GONE);
                            animateLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                position += 1;
                dateLayout.addView(customView);
            }
        }
    }

    /**
     * Caches the child views of one task_item row. It is tagged on that row so recycled rows skip
     * the lookups.
     */
    class InfoHolder {
        FontBoldTextView titleView;
        FontTextView statusText;
        ImageView priorityIcon;
        ImageView empIcon;
        FontTextView empNameText;
        ImageView locationIcon;
        FontTextView addressText;
        FontTextView formTitleText;

        RelativeLayout priorityLayout;
        RelativeLayout statusLayout;
        FontTextView firstCharText;
        FontTextView createdByText;
        LinearLayout dateLayout;
        FontTextView priorityText;
        RelativeLayout noIconLayout;
        RelativeLayout addressLayout;
        ImageView locationDirIcon;

    }
}
