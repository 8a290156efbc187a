/*
 * Drives the app's start, login, account and settings screens end to end under Robolectric, with a
 * local server whose store the tests edit and read back through TrackServer.store(). Each test
 * launches through StartActivity, follows the started activities with next, and clicks real views.
 * Replies arrive asynchronously, so each test then waits on toasts, view visibility or store
 * changes. The private helpers wrap repeated steps: reading a user document, waiting for a toast's
 * text, logging in until the dashboard shows "Total", and catching the intent an activity starts.
 * Store edits made earlier in a test, such as config values, are seen by that test's later
 * launches.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.MultiUserDialog;
import com.cyrobex.track.dialog.ResetPasswordDialog;
import com.cyrobex.track.fragment.FeedbackFragment;
import com.cyrobex.track.fragment.asset.DashboardFragment;
import com.cyrobex.track.fragment.SettingsFragment;
import com.cyrobex.track.fragment.WebFragment;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.AppSettings;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import trackserver.TrackServer;

/**
 * Start and account jobs: start routing, login, logout and account switch, settings, feedback and
 * the web, store and phone channels, each run from StartActivity against the server stand-in.
 */
public class AccountJobsTest extends TrackTestBase {

    /**
     * Returns the stored user document whose "id" matches, so a test can check what an update
     * actually wrote on the server side.
     */
    private static JsonObject user(String id) {
        return TrackServer.store().find("users", "id", id);
    }

    /**
     * Polls until the most recent toast has exactly this text; no toast, or a toast with other
     * text, keeps it waiting.
     */
    private static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in and waits for the first screen (the dashboard) to finish loading. */
    private static BaseActivity main(String username, String password) {
        // Waiting for "Total" ensures the dashboard's data has arrived before a test clicks
        // anything on the main screen.
        BaseActivity base = loginAs(username, password);
        waitForText(base, "Total");
        return base;
    }

    /**
     * Robolectric remembers the last dialog shown, so this returns the one the preceding click
     * opened.
     */
    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The cast throws ClassCastException if the id points at a view that is not an EditText, so a
     * wrong id fails the test at once.
     */
    private static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    /**
     * Covers the four ways a start can end: the login screen, the update block page, the share
     * flow and, once a session exists, the main screen.
     */
    @Test
    public void startRoutesToLoginBlockShareAndMain() {
        // not logged in: the login screen, the app's version being one the config lets through
        TrackServer.store().doc("config").addProperty("minVersionCode", 1);
        // A minimum of 1 lets the app through, since its own version code is 1, as the drawer text
        // checked at the end shows.
        LoginActivity login = next(launch(null, null));
        assertNotNull(login.findViewById(R.id.btn_login));

        // a version below the config's least: the block page, whose skip link goes on to the login screen
        TrackServer.store().doc("config").addProperty("minVersionCode", Integer.MAX_VALUE);
        // Integer.MAX_VALUE is above any version code, so the start must route to the block page.
        AppBlockActivity block = next(launch(null, null));
        // The WebView is the first child of the first child of the content view; a layout change
        // there breaks this cast chain.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) block.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("http://localhost:" + port + "/files/update.html", shadowOf(web).getLastLoadedUrl());
        // Calling the page's own WebViewClient acts like a link click; the store link's intent
        // must name the app's package.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "trackolap://store_update");
        assertTrue(shadowOf(block).getNextStartedActivity().getDataString().contains(block.getPackageName()));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "trackolap://skip_update");
        // getNextStartedActivity removes the intent it returns, so this reads the one the skip
        // link started, not the store one.
        assertEquals(LoginActivity.class.getName(), shadowOf(block).getNextStartedActivity().getComponent().getClassName());
        assertTrue(block.isFinishing());
        // Puts back the passing minimum so the later launches in this test are not sent to the
        // block page.
        TrackServer.store().doc("config").addProperty("minVersionCode", 1);

        // a share link: the share screen checks the code and opens the live view
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        intent.putExtra("share_code", "SHARE-A2");
        intent.putExtra("share_medium", "share");
        // setup runs create, start and resume, but routing waits for the start animation, hence
        // the idle below.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Idling 100 ms beyond StartActivity.ANIMATION_DELAY lets the delayed routing step run.
        ShadowLooper.idleMainLooper(StartActivity.ANIMATION_DELAY + 100, TimeUnit.MILLISECONDS);
        ShareActivity share = next(start);
        // The share screen checks the code with the server before starting the live view, so its
        // intent is awaited rather than read at once.
        Intent live = waitForStart(share);
        assertEquals(ShareLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("SHARE-A2", live.getStringExtra("share_code"));
        // Seeing "Van 7" on the live view shows the share code was carried through into its
        // request.
        waitForText(Robolectric.buildActivity(ShareLiveActivity.class, live).setup().get(), "Van 7");

        // logged in: the next start goes straight to the main screen
        loginAs("admin", "admin123");
        // With a session saved by loginAs, the same launch skips login and reaches the main screen
        // as admin, user "u1".
        BaseActivity base = next(launch(null, null));
        assertEquals("u1", ((TrackApplication) base.getApplication()).getCurrentUser().getId());
        // the drawer shows the app's version
        assertTrue(joined(base.findViewById(R.id.tv_app_version)).endsWith(" V-1.0 (1) "));
    }

    @Test
    public void loginChecksFieldsAndPasswordThenOpensMain() {
        LoginActivity login = next(launch(null, null));
        // With both fields empty the first check that fails is the email-or-mobile one.
        login.findViewById(R.id.btn_login).performClick();
        waitForToast(text(login, R.string.valid_email_or_mobile));

        type(login.findViewById(R.id.email), "admin@example.com");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast(text(login, R.string.pass_can));

        // The password is filled, so the next click fails on the unticked terms box before any
        // request is sent.
        type(login.findViewById(R.id.password), "wrong-pass");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast(text(login, R.string.please_select_terms_and_cond));
        ((android.widget.CheckBox) login.findViewById(R.id.cb_tnc)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The server's message is shown as the toast, and a failed login starts no activity.
        waitForToast("Wrong password");
        assertNull(shadowOf(login).getNextStartedActivity());

        // the forgot-password dialog asks for the login id first
        login.findViewById(R.id.txt_forget_password).performClick();
        Dialog reset = latestDialog();
        assertTrue(reset instanceof ResetPasswordDialog);
        // The dialog's one button moves through each step in turn: login id, then code, then new
        // password.
        reset.findViewById(R.id.btn_sign_up).performClick();
        waitForToast("EMAIL " + text(login, R.string.can_not_empty));
        type(reset.findViewById(R.id.email), "nobody@example.com");
        reset.findViewById(R.id.btn_sign_up).performClick();
        waitForToast("Not found: nobody@example.com");

        // a known one gets a one-time code; the right code lets a new password be set
        type(reset.findViewById(R.id.email), "admin@example.com");
        reset.findViewById(R.id.btn_sign_up).performClick();
        waitUntil(() -> reset.findViewById(R.id.ll_otp_view).isShown());
        JsonObject sent = TrackServer.store().list("password_resets").get(0);
        // Picks a code sure to differ from the sent one: "111111" when the sent code is "000000",
        // "000000" otherwise.
        type(reset.findViewById(R.id.otp_view), "000000".equals(sent.get("otp").getAsString()) ? "111111" : "000000");
        reset.findViewById(R.id.btn_sign_up).performClick();
        waitForToast("Wrong code");
        type(reset.findViewById(R.id.otp_view), sent.get("otp").getAsString());
        reset.findViewById(R.id.btn_sign_up).performClick();
        waitUntil(() -> reset.findViewById(R.id.rl_reset_pass).isShown());
        type(reset.findViewById(R.id.et_new_pass), "abc");
        reset.findViewById(R.id.btn_sign_up).performClick();
        // "abc" has three characters, below the six-character minimum, so no password is stored.
        waitForToast("Password must be at least 6 characters");
        type(reset.findViewById(R.id.et_new_pass), "fresh123");
        type(reset.findViewById(R.id.et_confirm_pass), "fresh123");
        reset.findViewById(R.id.btn_sign_up).performClick();
        waitUntil(() -> reset.findViewById(R.id.rl_success).isShown());
        // The store now holds the new password for u1, which is why the login below uses
        // "fresh123".
        assertEquals("fresh123", user("u1").get("password").getAsString());
        reset.dismiss();

        // the new password logs in; admin has two accounts: the chooser opens and the chosen one is used
        type(login.findViewById(R.id.password), "fresh123");
        login.findViewById(R.id.btn_login).performClick();
        // admin matches two accounts, so login stops at the chooser dialog instead of opening the
        // main screen.
        waitUntil(() -> latestDialog() instanceof MultiUserDialog);
        // Index 1 picks the second account, customer "c2", as the assertions below confirm.
        chooseAccount(1);
        BaseActivity base = next(login);
        TrackApplication app = (TrackApplication) base.getApplication();
        assertEquals("Asha", app.getCurrentUser().getFirstName());
        assertEquals("c2", app.getCurrentUser().getCustomerId());
        assertEquals("Southgate Field Services", app.getCurrentUser().getAccount().getTitle());
        // The signed-in user is saved under "userpref_v1" in "TlpLocalPref"; the login id
        // appearing there shows it was written.
        String saved = base.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE).getString("userpref_v1", "");
        assertTrue(saved.contains("admin@example.com"));
    }

    @Test
    public void repeatedWrongPasswordsAskForTheCaptcha() {
        // a config without a terms page: its box is hidden and not asked for
        TrackServer.store().doc("config").addProperty("termConditionUrl", "");
        // An empty termConditionUrl hides the terms row, so these logins are not stopped by an
        // unticked box.
        LoginActivity login = next(launch(null, null));
        assertEquals(View.GONE, login.findViewById(R.id.rl_t_n_c).getVisibility());
        type(login.findViewById(R.id.email), "driver@example.com");
        type(login.findViewById(R.id.password), "wrong-pass");
        // Each pass waits until u2's stored failure count equals the pass number, so clicks never
        // overlap and the count climbs 1, 2, 3.
        for (int tries = 1; tries <= 3; tries++) {
            // tries changes each pass, so it is copied into an effectively final local for the
            // lambda.
            int now = tries;
            login.findViewById(R.id.btn_login).performClick();
            waitUntil(() -> TrackServer.store().find("login_fails", "id", "u2") != null
                    && TrackServer.store().find("login_fails", "id", "u2").get("failed").getAsInt() == now);
        }
        waitUntil(() -> login.findViewById(R.id.rl_captcha).isShown());

        // the right password with the wrong text is refused; the refreshed picture's text lets it in
        type(login.findViewById(R.id.password), "driver123");
        type(login.findViewById(R.id.et_captcha), "WRONG");
        login.findViewById(R.id.btn_login).performClick();
        // The right password is still refused while the typed captcha text does not match.
        waitForToast("Please enter the text shown in the picture");
        String before = TrackServer.store().list("captchas").get(0).get("text").getAsString();
        login.findViewById(R.id.iv_captcha_refresh).performClick();
        // Refresh replaces the picture; waiting for the stored text to change ensures the text
        // typed next belongs to the new one.
        waitUntil(() -> !before.equals(TrackServer.store().list("captchas").get(0).get("text").getAsString()));
        type(login.findViewById(R.id.et_captcha), TrackServer.store().list("captchas").get(0).get("text").getAsString());
        login.findViewById(R.id.btn_login).performClick();
        // next(login) is the main screen, and "u2" is the driver's id.
        assertEquals("u2", ((TrackApplication) next(login).getApplication()).getCurrentUser().getId());
    }

    @Test
    public void logoutAndAccountSwitch() {
        BaseActivity base = main("admin", "admin123");

        // switch to the second account from the drawer's account list
        base.findViewById(R.id.rl_profile).performClick();
        MultiUserDialog accounts = (MultiUserDialog) latestDialog();
        ListView rows = accounts.findViewById(R.id.lv_body);
        // The account rows load asynchronously; admin has two, one per account.
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // Row 1 is built through the adapter, since the ListView may not have laid it out yet.
        View row = rows.getAdapter().getView(1, null, rows);
        assertTrue(texts(row).contains("Southgate Field Services"));
        row.findViewById(R.id.ll_body_inside).performClick();
        // The switch asks for a confirmation, and its yes button carries it out.
        latestDialog().findViewById(R.id.btn_yes).performClick();
        BaseActivity switched = next(base);
        TrackApplication app = (TrackApplication) switched.getApplication();
        assertEquals("c2", app.getCurrentUser().getCustomerId());
        assertEquals("c2", app.getConfig().getCustomer().getCustomerId());
        assertEquals("Southgate Field Services", app.getCurrentUser().getAccount().getTitle());
        // The saved user now names the second account's image file, so a restart would restore the
        // switched account.
        assertTrue(base.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE).getString("userpref_v1", "").contains("southgate.png"));
        // it answers its own channels: no fleet ones, and its first, the employees, opens
        idle();
        assertTrue(switched.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.cyrobex.track.fragment.asset.AssetListFragment);
        for (AppChannel channel : app.getConfig().getCustomer().getChannels()) {
            assertFalse(channel.getChannelType() == ChannelType.vehicles);
        }

        // logout from the drawer, confirmed, ends the session and shows the login screen
        open(switched, ChannelType.logout);
        ConfirmDialog confirm = null;
        for (Fragment f : switched.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                confirm = (ConfirmDialog) f;
            }
        }
        assertNotNull(confirm);
        // In this dialog btn_cancel is the button that carries out the logout, as the login screen
        // and cleared user below show.
        confirm.getView().findViewById(R.id.btn_cancel).performClick();
        LoginActivity login = next(switched);
        assertNull(app.getCurrentUser());
        // Logout leaves an empty string under "userpref_v1", so the next start finds no session.
        assertEquals("", login.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE).getString("userpref_v1", ""));
    }

    @Test
    public void filterSheetClosesOnBackAndWhenTheDrawerOpens() {
        BaseActivity base = main("admin", "admin123");
        DashboardFragment dashboard = (DashboardFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        dashboard.getView().findViewById(R.id.tv_select_device).performClick();
        assertTrue(dashboard.isBottomSheetOpened());
        // Back closes the open filter sheet instead of leaving; the 1000 ms idle lets the close
        // animation finish.
        base.onBackPressed();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(dashboard.isBottomSheetOpened());
        assertFalse(base.isFinishing());

        dashboard.getView().findViewById(R.id.tv_select_device).performClick();
        ((androidx.drawerlayout.widget.DrawerLayout) base.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START, false);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(dashboard.isBottomSheetOpened());
    }

    @Test
    public void settingsChangeProfilePasswordLocaleAndPush() {
        // Setting cluster on the customer makes the map view the preselected default view, which
        // the default-view step below keeps.
        TrackServer.store().doc("customer").getAsJsonObject("appSettings").addProperty("cluster", true);
        BaseActivity base = main("admin", "admin123");
        SettingsFragment settings = (SettingsFragment) open(base, ChannelType.settings);
        View root = settings.getView();

        // profile
        root.findViewById(R.id.rl_update_user).performClick();
        Dialog profile = latestDialog();
        type(profile.findViewById(R.id.et_first_name), "");
        profile.findViewById(R.id.btn_update).performClick();
        waitForToast(text(base, R.string.first_name_can_not_empty));
        type(profile.findViewById(R.id.et_first_name), "Asha Rani");
        profile.findViewById(R.id.btn_update).performClick();
        // The store is awaited first, then the dialog's close, before the in-memory user is
        // checked.
        waitUntil(() -> "Asha Rani".equals(user("u1").get("firstName").getAsString()));
        waitUntil(() -> !profile.isShowing());
        assertEquals("Asha Rani", ((TrackApplication) base.getApplication()).getCurrentUser().getFirstName());

        // password: a mismatch is refused, so is a wrong old one; a match is stored
        root.findViewById(R.id.rl_reset_pass).performClick();
        Dialog pwd = latestDialog();
        type(pwd.findViewById(R.id.et_old_pass), "admin124");
        type(pwd.findViewById(R.id.et_new_pass), "secret99");
        // The repeat differs from the new password, so the mismatch is refused locally; the wrong
        // old password is only reported once they match.
        type(pwd.findViewById(R.id.et_repeat_pass), "secret98");
        pwd.findViewById(R.id.btn_update).performClick();
        waitForToast(text(base, R.string.not_match));
        type(pwd.findViewById(R.id.et_repeat_pass), "secret99");
        pwd.findViewById(R.id.btn_update).performClick();
        waitForToast("The old password is wrong");
        type(pwd.findViewById(R.id.et_old_pass), "admin123");
        pwd.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> "secret99".equals(user("u1").get("password").getAsString()));
        // The stored user keeps neither oldPassword nor confirmPassword from the request.
        assertTrue(!user("u1").has("oldPassword") && !user("u1").has("confirmPassword"));

        // default asset view: updating with the map view left as chosen keeps the map view
        root.findViewById(R.id.rl_default_as_view).performClick();
        Dialog view = latestDialog();
        view.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> !view.isShowing());
        assertTrue(user("u1").getAsJsonObject("appSettings").get("cluster").getAsBoolean());

        // push settings for the fleet: turn one item off
        root.findViewById(R.id.rl_push_fleet).performClick();
        Dialog push = latestDialog();
        ViewGroup items = push.findViewById(R.id.ll_push_fleet);
        assertEquals(3, items.getChildCount());
        assertTrue(texts(items).contains("Overspeed"));
        // Child 0 is taken as the Overspeed row, and every CheckBox in it is cleared; the
        // assertion on "overspeed" confirms the choice.
        ViewGroup overspeed = (ViewGroup) items.getChildAt(0);
        for (int i = 0; i < overspeed.getChildCount(); i++) {
            if (overspeed.getChildAt(i) instanceof android.widget.CheckBox) {
                ((android.widget.CheckBox) overspeed.getChildAt(i)).setChecked(false);
            }
        }
        push.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> !push.isShowing());
        assertFalse(user("u1").getAsJsonObject("appSettings").getAsJsonObject("fleetPushSettings").getAsJsonObject("overspeed").get("enable").getAsBoolean());

        // map locale: choosing Hindi is stored and restarts from the start screen
        root.findViewById(R.id.rl_change_map_lang).performClick();
        Dialog mapLang = latestDialog();
        // The radio buttons are children of the first child of rl_lang_selector; index 2 picks the
        // third of three.
        ViewGroup maps = (ViewGroup) ((ViewGroup) mapLang.findViewById(R.id.rl_lang_selector)).getChildAt(0);
        assertEquals(3, maps.getChildCount());
        ((RadioButton) maps.getChildAt(2)).setChecked(true);
        mapLang.findViewById(R.id.btn_update).performClick();
        // String.valueOf gives the element's JSON text, quotes included, or "null" while mapLocale
        // is missing, so the wait never throws.
        waitUntil(() -> "\"hi\"".equals(String.valueOf(user("u1").getAsJsonObject("appSettings").get("mapLocale"))));
        assertEquals(StartActivity.class.getName(), waitForStart(base).getComponent().getClassName());

        // locale: choosing French restarts from the start screen
        root.findViewById(R.id.rl_lang_layout).performClick();
        Dialog lang = latestDialog();
        ViewGroup group = (ViewGroup) ((ViewGroup) lang.findViewById(R.id.rl_lang_selector)).getChildAt(0);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        lang.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> "fr".equals(user("u1").getAsJsonObject("appSettings").get("locale").getAsString()));
        assertEquals(StartActivity.class.getName(), waitForStart(base).getComponent().getClassName());

        // the saved settings come back with the next start
        BaseActivity again = next(launch(null, null));
        AppSettings saved = ((TrackApplication) again.getApplication()).getConfig().getCustomer().getAppSettings();
        assertEquals("fr", saved.getLocale());
        assertFalse(saved.getFleetPushSettings().get("overspeed").isEnable());
    }

    @Test
    public void accountSettingsKeepTheChosenTimeZone() {
        BaseActivity base = main("admin", "admin123");
        open(base, ChannelType.employee_settings);
        androidx.viewpager.widget.ViewPager pager = base.findViewById(R.id.pager);
        // Index 7 is the tab holding spn_time_zone; idle lets its fragment attach before its view
        // is read.
        pager.setCurrentItem(7);
        idle();
        View tab = ((com.cyrobex.track.adapter.EmpSettingPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
        android.widget.Spinner zones = tab.findViewById(R.id.spn_time_zone);
        waitUntil(() -> zones.getAdapter() != null && zones.getAdapter().getCount() == 2);
        // Keeps the current adapter object, because a refilled form sets a new adapter and that is
        // detected by reference.
        Object shown = zones.getAdapter();
        zones.setSelection(1);
        tab.findViewById(R.id.btn_apply).performClick();
        // the form is filled again from what the server then holds
        waitUntil(() -> zones.getAdapter() != shown);
        assertEquals(1, zones.getSelectedItemPosition());
        // The chosen zone at position 1 is stored on the server with key "UTC".
        assertEquals("UTC", TrackServer.store().find("account_settings", "id", "u1").getAsJsonObject("timeZone").get("key").getAsString());
    }

    @Test
    public void driverLogsInByMobileSeesNoAdminControlsAndSendsFeedback() {
        // A mobile number as login id passes through login (the first next) to the main screen
        // (the second).
        BaseActivity base = next(next(launch("9876500102", "driver123")));
        waitForText(base, "Total");
        // the driver's permissions have no asset edit: the vehicles show no edit icon
        ListView vehicles = open(base, ChannelType.vehicles).getView().findViewById(R.id.lv_assets);
        waitUntil(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() > 0);
        // The edit icon on the first vehicle row stays hidden because the driver lacks asset-edit
        // permission.
        assertEquals(View.GONE, vehicles.getAdapter().getView(0, null, vehicles).findViewById(R.id.iv_asset_edit).getVisibility());

        // a click on the drawer's Feedback entry opens the screen
        ExpandableListView drawer = base.findViewById(R.id.listView);
        List<AppChannel> channels = ((TrackApplication) base.getApplication()).getConfig().getCustomer().getChannels();
        int pos = 0;
        // Drawer groups follow the channel order, so the feedback channel's index is its group
        // position; no such channel throws IndexOutOfBoundsException.
        while (channels.get(pos).getChannelType() != ChannelType.feedback) {
            pos++;
        }
        View entry = drawer.getExpandableListAdapter().getGroupView(pos, false, null, drawer);
        assertTrue(texts(entry).contains("Feedback"));
        // The click goes through the list's own item handler; the 300 ms idle lets the feedback
        // fragment replace the container.
        drawer.performItemClick(entry, pos, pos);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        FeedbackFragment feedback = (FeedbackFragment) base.getSupportFragmentManager().findFragmentById(R.id.container);
        View root = feedback.getView();
        root.findViewById(R.id.btn_send).performClick();
        waitForToast(text(base, R.string.msg_empty));

        ((RadioButton) root.findViewById(R.id.rb_issue)).setChecked(true);
        type(root.findViewById(R.id.et_message), "Map freezes on trips");
        root.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> !TrackServer.store().list("feedback").isEmpty());
        JsonObject sent = TrackServer.store().list("feedback").get(0);
        assertEquals("Map freezes on trips", sent.get("message").getAsString());
        // The type is the label of the ticked radio button, here "Issue".
        assertEquals("Issue", sent.get("type").getAsString());
        assertEquals("u2", sent.get("createdBy").getAsString());
        waitForToast("Created");
        // After the "Created" toast the message field is emptied for the next entry.
        assertEquals("", ((EditText) root.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void webStoreAndPhoneChannels() {
        BaseActivity base = main("admin", "admin123");
        // An internal web channel loads its page inside the app and sends the session id in the
        // "tlp-sid" header.
        WebFragment page = (WebFragment) open(base, ChannelType.html_intenal);
        WebView web = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
        String help = "http://localhost:" + port + "/files/help.html";
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
        String sid = ((TrackApplication) base.getApplication()).getCurrentUser().getAppSessionId();
        assertEquals(sid, shadowOf(web).getLastAdditionalHttpHeaders().get("tlp-sid"));

        // An external web channel hands its URL to another app through ACTION_VIEW.
        open(base, ChannelType.html_external);
        Intent external = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://localhost:" + port + "/files/website.html", external.getDataString());

        open(base, ChannelType.store);
        Intent store = shadowOf(base).getNextStartedActivity();
        assertTrue(store.getDataString().contains(base.getPackageName()));

        // The phone channel starts an intent whose data is a tel: URI with the configured number.
        open(base, ChannelType.call_phone);
        Intent call = shadowOf(base).getNextStartedActivity();
        assertEquals("tel:+15550100", call.getDataString());
    }

    /** Waits for the activity to start another one and returns that intent. */
    private static Intent waitForStart(android.app.Activity from) {
        // A one-element array lets the lambda keep the intent it saw; getNextStartedActivity
        // removes it from the queue, so it cannot be read again.
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}
