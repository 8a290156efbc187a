/*
 * Builds and drives the navigation drawer. The drawer holds a two-level expandable list of
 * channels read from the app configuration, a profile header with the user's name, logo and
 * account title, and a version line. init inflates the views and wires group and child clicks,
 * buildViews colors and fills them once a config with a customer is loaded, and setUp attaches the
 * fragment to a DrawerLayout and its open button. Every menu click goes through selectItem, which
 * stores the selected group and child in shared fields, closes the drawer and hands the channel to
 * the activity after a short delay. The inner adapter reads those same fields each time it draws a
 * row to decide which row gets the selected colors.
 */
package com.cyrobex.track.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.Font;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AnimatedExpandableListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuFragment extends GenericFragment {

    /**
     * Index of the selected top-level channel in the customer's channel list. It starts at 0, so
     * the first group is drawn as selected until another row is chosen.
     */
    public int mSelectedPosition;
    /**
     * Index of the selected sub-channel within its group, -1 until a child is clicked. Child rows
     * read it only while childSelected is true.
     */
    public int mSelectedChildPosition = -1;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private AnimatedExpandableListView mDrawerListView;
    private ImageView menu_background, profileImage;
    private View mFragmentContainerView;

    private View view_overlay_menu_bg;
    private ExpandableListAdapter adapter;
    private TextView userName, tv_app_version, tv_account_title_selected;
    private View v_menu_divider;
    private ImageView iv_drop_down;
    /**
     * True when the current selection is a sub-channel. Group rows then skip their selected style
     * and child rows use it.
     */
    public boolean childSelected = false;
    /**
     * Group that childSelectedOpenView1 expands or collapses after a selection.
     */
    public int openExpandPosition;
    private int fakeExpand;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before any lookup below, because some lookups go through rootView
        // directly.
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        mDrawerListView = (AnimatedExpandableListView) findViewById(R.id.listView);
        tv_app_version = (TextView) rootView.findViewById(R.id.tv_app_version);
        iv_drop_down = (ImageView) findViewById(R.id.iv_drop_down);
        tv_account_title_selected = rootView.findViewById(R.id.tv_account_title_selected);

        // One density-independent pixel. The cast truncates, so density 2.0 gives 2 px and density
        // 1.5 gives 1 px.
        mDrawerListView.setDividerHeight((int) (1 * getResources().getDisplayMetrics().density));

        menu_background = (ImageView) rootView.findViewById(R.id.menu_background);
        view_overlay_menu_bg = rootView.findViewById(R.id.view_overlay_menu_bg);
        v_menu_divider = rootView.findViewById(R.id.v_menu_divider);

        profileImage = (ImageView) rootView.findViewById(R.id.profileimage);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // menu color in the config must be a valid color string such as "#RRGGBB".
        iv_drop_down.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));

        userName = (TextView) findViewById(R.id.username);
        Font.CAMPTON_BOOK.apply(activity, userName);

        adapter = new ExpandableListAdapter();

        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The group index maps straight into the customer's channel list, the same list
                // the adapter's getGroup reads. A channel without sub-channels is a leaf and is
                // selected at once. Otherwise the click only toggles expansion and leaves the
                // selection unchanged.
                final AppChannel channel = app.getConfig().getCustomer().getChannels().get(groupPosition);
                if (channel.getSubChannels() == null || channel.getSubChannels().size() == 0) {
                    childSelected = false;
                    mSelectedPosition = groupPosition;
                    selectItem(channel, mSelectedPosition, childSelected);
                } else {
                    fakeExpand = groupPosition;
                    if (mDrawerListView.isGroupExpanded(groupPosition)) {
                        mDrawerListView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        mDrawerListView.expandGroupWithAnimation(groupPosition);
                    }
                }
                // Returning true consumes the click, so the list's default expand and collapse
                // does not run on top of the animated one.
                return true;
            }
        });

        mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Reads the clicked sub-channel two levels down. A sub-channel that has
                // sub-channels of its own is ignored here.
                final AppChannel channel1 = app.getConfig().getCustomer().getChannels().get(groupPosition).getSubChannels().get(childPosition);
                if (channel1.getSubChannels() == null || channel1.getSubChannels().size() == 0) {
                    mSelectedChildPosition = childPosition;
                    childSelected = true;

                    // Stored so that childSelectedOpenView1, called from selectItem, expands this
                    // group again after the loop below has collapsed all the groups.
                    openExpandPosition = groupPosition;
                    // collapse every group that has sub channels
                    int i = 0;
                    // i tracks the group index in list order. For example, channels [A, B with
                    // subs, C with subs] collapse groups 1 and 2, and selectItem then expands the
                    // clicked group again.
                    for (AppChannel channel : app.getConfig().getCustomer().getChannels()) {
                        if (channel.getSubChannels() != null && channel.getSubChannels().size() > 0) {
                            mDrawerListView.collapseGroupWithAnimation(i);
                        }
                        i++;
                    }
                    selectItem(channel1, groupPosition, childSelected);
                }
                return false;
            }
        });

        mDrawerListView.setAdapter(adapter);
        // Checks the initially selected group, which is 0 unless the field was set before init.
        mDrawerListView.setItemChecked(mSelectedPosition, true);
        adapter.notifyDataSetChanged();
        tv_app_version.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
    }

    /**
     * With a child selected, expands the group that holds it. Otherwise collapses
     * openExpandPosition, which after a group selection is the group of the last child selection.
     */
    private void childSelectedOpenView1() {
        if (childSelected) {
            mDrawerListView.expandGroupWithAnimation(openExpandPosition);
        } else {
            mDrawerListView.collapseGroupWithAnimation(openExpandPosition);
        }
    }

    /**
     * A cached bitmap keyed by the menu image URL wins. Otherwise the overlay is tinted with the
     * menu background color, and Picasso fetches the image when one is configured. The overlay
     * color is set only in the uncached branch.
     */
    private void loadBackground() {
        if (app.localePreferences.containsBitmap(app.getConfig().getUi().getImages().getMenu())) {
            menu_background.setImageBitmap(app.localePreferences.getBitmap(app.getConfig().getUi().getImages().getMenu()));
            Log.e("loading from cache", "cache");
        } else {
            Utils.setBackground(app.getConfig().getUi().getColors().getMenu().getBg(), view_overlay_menu_bg);
            if (app.getConfig().getUi().getImages().getMenu() != null) {
                Picasso.with(getActivity()).load(app.getConfig().getUi().getImages().getMenu()).into(menu_background);
            }
        }
    }


    private void getVersionInfo() {
        try {
            PackageInfo info = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getPackageName(), 0);
            // Builds the text from versionName and versionCode, e.g. name 2.1 and code 40 give
            // "... V-2.1 (40) ". If any exception is thrown, the text is left as it was.
            tv_app_version.setText("Powered by Waypointer V-" + info.versionName + " (" + info.versionCode + ") ");

        } catch (Exception e) {
        }
    }

    @Override
    public void refreshFragment() {
        // Refreshes only the user name and the account title, not the list or its colors.
        handleUserProfile();
        selectCustomer();
    }


    @Override
    public void buildViews() {
        // Does nothing until the app is loaded and has a customer, because every step below reads
        // from them.
        if (app.loaded() && app.getConfig().getCustomer() != null) {
            handleUserProfile();
            mDrawerListView.setDivider(new ColorDrawable(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getSeparator_txt())));
            Utils.setBackground(app.getConfig().getUi().getColors().getMenu().getSeparator_txt(), v_menu_divider);
            loadBackground();
            userName.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
            tv_account_title_selected.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
            selector(app.getConfig().getUi().getColors().getMenu().getBg_sel());

            // With more than one account, the header shows the current account's title and a
            // drop-down arrow, and tapping the profile area opens the activity's account dialog.
            // With one account, both are hidden and the tap listener is replaced by an empty one,
            // so a listener left by an earlier build with several accounts no longer fires.
            if (app.getConfig().getCustomer().getAccounts().size() > 1) {
                tv_account_title_selected.setVisibility(View.VISIBLE);
                iv_drop_down.setVisibility(View.VISIBLE);
                findViewById(R.id.rl_profile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showMutliUserDialog();
                    }
                });
                for (Account account : app.getConfig().getCustomer().getAccounts()) {
                    // Matches on customer id, ignoring case. If several accounts match, the last
                    // one's title stays. If none matches, the text is left unchanged.
                    if (account.getCustomerId().equalsIgnoreCase(app.getCurrentUser().getCustomerId())) {
                        tv_account_title_selected.setText(account.getTitle());
                    }
                }
            } else {
                tv_account_title_selected.setVisibility(View.GONE);
                iv_drop_down.setVisibility(View.GONE);
                findViewById(R.id.rl_profile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // Prefers the current account's logo and falls back to the config logo. Both are
            // rounded the same way.
            if (Utils.isNotEmpty(app.getCurrentUser().getAccount().getLogo())) {
                Picasso.with(activity).load(app.getCurrentUser().getAccount().getLogo()).transform(new RoundedTransformation(150, 1)).into(profileImage);
            } else {
                Picasso.with(activity).load(app.getConfig().getUi().getImages().getLogo()).transform(new RoundedTransformation(150, 1)).into(profileImage);
            }
            getVersionInfo();
        }
    }

    public void closeDrawer() {
        // Does nothing before setUp has supplied the DrawerLayout, or when the start drawer is
        // already closed.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, View ibMenuOpen) {
        // This container view is the one that selectItem later closes.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // The two string arguments are the toggle's open and close accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.yes, R.string.yes) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // After the fragment is detached, getActivity() returns null, so this check keeps
                // the menu invalidation from running on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs on the UI thread after pending layout work, when the drawer's
                // open state is known.
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener replaces only a listener that was set the same way, while
        // addDrawerListener adds alongside it. As a result, both the toggle and the listener below
        // receive drawer events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                activity.closeBottomSheet();
                hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Re-reads the header's account title on close, so an account change made while
                // the drawer was open shows the next time it opens.
                selectCustomer();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        ibMenuOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the drawer from the external button. The keyboard is hidden only when
                // the drawer opens.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    hideKeyboard();
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    private void selectCustomer() {
        // Same header logic as buildViews, but it null-checks each step and leaves the profile
        // click listener alone.
        if (app != null && app.getConfig() != null && app.getConfig().getCustomer() != null &&
                app.getConfig().getCustomer().getAccounts() != null && app.getConfig().getCustomer().getAccounts().size() > 1) {
            tv_account_title_selected.setVisibility(View.VISIBLE);
            iv_drop_down.setVisibility(View.VISIBLE);
            for (Account account : app.getConfig().getCustomer().getAccounts()) {
                if (account.getCustomerId().equalsIgnoreCase(app.getCurrentUser().getCustomerId())) {
                    tv_account_title_selected.setText(account.getTitle());
                }
            }
        } else {
            tv_account_title_selected.setVisibility(View.GONE);
            iv_drop_down.setVisibility(View.GONE);
        }
    }


    public void selectItem(final AppChannel channel, int position, boolean childSelected) {
        // Uses the stored mSelectedChildPosition as the child index.
        selectItem(channel, position, mSelectedChildPosition, childSelected);
    }

    public void selectItem(final AppChannel channel, int position, int childPosition, boolean childSelected) {
        this.childSelected = childSelected;
        // Runs before the type check, so even logout and call actions expand or collapse
        // openExpandPosition.
        childSelectedOpenView1();
        // Logout and call_phone channels act immediately and keep the previous selection and
        // drawer state.
        if (channel.getChannelType() == ChannelType.logout) {
            activity.logoutAction();
        } else if (channel.getChannelType() == ChannelType.call_phone) {
            activity.setUpCalling(channel);
        } else {
            mSelectedPosition = position;
            mSelectedChildPosition = childPosition;
            if (mDrawerListView != null) {
                mDrawerListView.setItemChecked(position, true);
            }

            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }

            // let the drawer close before switching content
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 250 ms later on the thread whose looper created the Handler, which is
                    // the UI thread for click callbacks.
                    activity.onMenuItemSelected(channel);
                }
            }, 250);


            // Redraws the rows at once, so the highlight moves before the delayed content switch.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the toggle redraws its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    public void handleUserProfile() {
        // Skipped before init has bound userName or while no user is set. Otherwise it shows
        // "First Last".
        if (app.getCurrentUser() != null && userName != null) {
            userName.setText(app.getCurrentUser().getFirstName() + " " + app.getCurrentUser().getLastName());
        }
    }


    ///
    // Adapter for drawer items
    ///

    public class ExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (app.getConfig() != null) {
                List<AppChannel> chList = app.getConfig().getCustomer().getChannels().get(groupPosition).getSubChannels();
                return chList;
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, matching hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, final int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {

            // Format Data
            final List<AppChannel> chList = (List<AppChannel>) getChild(groupPosition, childPosition);
            // Reuses a recycled row when the list offers one, and inflates without a parent
            // otherwise.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.sub_menu_item, null);
            }

            // Set UI
            final TextView name = (TextView) convertView.findViewById(R.id.name);
            final ImageView related_image = (ImageView) convertView.findViewById(R.id.related_image);
            final AppChannel channel = chList.get(childPosition);
            name.setText(channel.getName());

            if (chList.get(childPosition).getThumb() != null) {
                Picasso.with(activity).load(chList.get(childPosition).getThumb()).placeholder(R.drawable.menu_arrow).into(related_image);
            } else {
                related_image.setImageResource(R.drawable.menu_arrow);
            }

            // A child row is highlighted only when a child is selected, its index matches, and its
            // id equals the activity's current channel. The id check keeps the same index in
            // another expanded group from lighting up.
            if (childSelected && childPosition == mSelectedChildPosition && isSelected(channel)) {
                Utils.setBackground(app.getConfig().getUi().getColors().getMenu().getBg_sel(), convertView);
                name.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));
                related_image.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));
            } else {
                name.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
                related_image.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
                // Unselected rows get a state-list background that paints the selection color only
                // while pressed or selected.
                convertView.setBackgroundDrawable(selector(app.getConfig().getUi().getColors().getMenu().getBg_sel()));
            }

            return convertView;
        }

        /**
         * Compares by id and returns false when the activity has no current channel.
         */
        private boolean isSelected(AppChannel channel) {
            final AppChannel currentChannel = activity.getCurrentChannel();
            return currentChannel != null && currentChannel.getId().equals(channel.getId());
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Reads the group's sub-channel list fresh on each call, so the count follows the
            // current config.
            final List<AppChannel> chList = app.getConfig().getCustomer().getChannels().get(groupPosition).getSubChannels();
            return chList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (app.getConfig() != null) {
                return app.getConfig().getCustomer().getChannels().get(groupPosition);
            }
            return null;
        }

        @Override
        public int getGroupCount() {
            // Reports zero groups until a config is loaded.
            if (app.getConfig() != null) {
                return app.getConfig().getCustomer().getChannels().size();
            }
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final AppChannel channel = (AppChannel) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.item_menu, null);
            }

            final TextView name = (TextView) convertView.findViewById(R.id.name);
            final ImageView related_image = (ImageView) convertView.findViewById(R.id.related_image);
            final ImageView iv_sub_menu = (ImageView) convertView.findViewById(R.id.iv_sub_menu);

            name.setText(channel.getName());
            if (channel.getThumb() != null) {
                Picasso.with(activity).load(channel.getThumb()).placeholder(R.drawable.menu_arrow).into(related_image);
            } else {
                related_image.setImageResource(R.drawable.menu_arrow);
            }
            // The sub-menu arrow shows only for groups that have sub-channels.
            if (channel.getSubChannels() != null && channel.getSubChannels().size() > 0) {
                iv_sub_menu.setVisibility(View.VISIBLE);
            } else {
                iv_sub_menu.setVisibility(View.GONE);
            }

            // A group is highlighted only when no child is selected and its index matches.
            // firstElementSelection may switch childSelected to true during this draw.
            if (!childSelected && groupPosition == mSelectedPosition) {
                firstElementSelection(channel);
                Utils.setBackground(app.getConfig().getUi().getColors().getMenu().getBg_sel(), convertView);
                name.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));
                related_image.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));
                iv_sub_menu.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));
            } else {
                name.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
                related_image.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
                convertView.setBackgroundDrawable(selector(app.getConfig().getUi().getColors().getMenu().getBg_sel()));
                iv_sub_menu.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getBg_sel()));
            }

            // Down arrow when the group is expanded, right arrow when it is collapsed.
            if (isExpanded) {
                iv_sub_menu.setImageResource(R.drawable.down_arrow);
            } else {
                iv_sub_menu.setImageResource(R.drawable.right_arrow);
            }

            iv_sub_menu.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }

    /**
     * Uses the same color for the pressed and selected states. Any other state has no drawable, so
     * nothing is painted behind the row.
     */
    private StateListDrawable selector(String color) {
        int pressed = Color.parseColor(color);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressed));
        return states;
    }


    private void firstElementSelection(AppChannel channel) {
        // When the selected group has sub-channels, the selection moves to its first child:
        // childSelected becomes true, the child index 0 and openExpandPosition 0, and the list is
        // redrawn. Because childSelected is then true, the group branch that calls this is skipped
        // on the redraw, so it runs once per selection. For example, at start mSelectedPosition is
        // 0, and if channel 0 has sub-channels, its first child takes the highlight when its id
        // matches the activity's current channel.
        AppChannel appChannel = app.getConfig().getCustomer().getChannels().get(mSelectedPosition);
        if (appChannel.getId().equals(channel.getId()) && channel.getSubChannels() != null && channel.getSubChannels().size() > 0) {
            childSelected = true;
            mSelectedChildPosition = 0;
            openExpandPosition = 0;
            adapter.notifyDataSetChanged();
        }
    }
}
