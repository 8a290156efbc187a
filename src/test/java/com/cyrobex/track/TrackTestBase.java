package com.cyrobex.track;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import trackserver.TrackServer;

/**
 * Runs the app as it joins itself: a fresh server stand-in per test, the config URL preference
 * pointed at it, StartActivity launched and the activities it starts followed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackTestBase {

    protected int port;

    @Before
    public void startServer() throws java.io.IOException {
        // Android sets the http.agent property (HttpManager sends it as User-Agent); a plain JVM does not
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android)");
        }
        port = TrackServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE).edit()
                .putString("config_pref_v1", "http://localhost:" + port + "/config").commit();
    }

    /**
     * Lets the requests a test leaves running come back while its screens still exist; a reply
     * delivered after the test's environment is torn down would fail the next test before it starts.
     * Then closes the windows the test leaves open.
     */
    @After
    public void finishRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        try {
            do {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException late) {
            // a reply the test did not wait for, to a screen the test is done with
            late.printStackTrace();
        }
        // the windows left open go too, so that no frame of theirs is drawn in the next test
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (View view : new ArrayList<>(windows.getWindowViews())) {
            try {
                windows.removeView(view, true);
            } catch (RuntimeException alreadyGone) {
                // a window its activity closed meanwhile
            }
        }
    }

    /** Idles the main looper until the condition holds (requests run on real threads), a minute at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and brings that one up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, started[0]).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Launches StartActivity with the given extras (username/password may be null). The login
     * screen takes an email or mobile, so a seeded user's username is sent as that user's email.
     */
    public static StartActivity launch(String username, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        if (username != null) {
            com.google.gson.JsonObject seeded = TrackServer.store() == null ? null : TrackServer.store().find("users", "username", username);
            intent.putExtra("username", seeded != null && seeded.has("email") ? seeded.get("email").getAsString() : username);
            intent.putExtra("password", password);
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(StartActivity.ANIMATION_DELAY + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return start;
    }

    /** From the start to the main screen, logging in as the given seeded user (a user with several accounts takes the first). */
    public static BaseActivity loginAs(String username, String password) {
        LoginActivity login = next(launch(username, password));
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
                || org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.cyrobex.track.dialog.MultiUserDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        if (shadowOf(login).peekNextStartedActivity() == null) {
            chooseAccount(0);
        }
        return next(login);
    }

    /** In the open account chooser, taps the account row at that place and confirms it. */
    public static void chooseAccount(int row) {
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView rows = chooser.findViewById(R.id.lv_body);
        waitUntil(() -> rows.getAdapter().getCount() > row);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.ll_body_inside).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
    }

    /** Opens the channel of that type from the drawer's list, as a click on it would. */
    public static Fragment open(BaseActivity base, ChannelType type) {
        TrackApplication app = (TrackApplication) base.getApplication();
        for (AppChannel channel : app.getConfig().getCustomer().getChannels()) {
            List<AppChannel> all = new ArrayList<>();
            all.add(channel);
            if (channel.getSubChannels() != null) {
                all.addAll(channel.getSubChannels());
            }
            for (AppChannel c : all) {
                if (c.getChannelType() == type) {
                    base.onMenuItemSelected(c);
                    shadowOf(Looper.getMainLooper()).idle();
                    return base.getSupportFragmentManager().findFragmentById(R.id.container);
                }
            }
        }
        throw new AssertionError("no channel " + type);
    }

    /** The shown form of a string resource, as the screens put it. */
    protected static String text(Context context, int res) {
        return Utils.getLocaleValue(context, context.getString(res));
    }

    /** Shows the asset detail tab of that title. */
    protected static void tab(AssetDetailActivity detail, int title) {
        androidx.viewpager.widget.ViewPager pager = detail.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (text(detail, title).equals(String.valueOf(pager.getAdapter().getPageTitle(i)))) {
                pager.setCurrentItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + text(detail, title));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recreates the activity as a rotation does and gives back the new one. */
    protected static BaseActivity recreated(BaseActivity base) {
        base.recreate();
        idle();
        return (BaseActivity) ((org.robolectric.android.controller.ActivityController<?>)
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(base), "controller")).get();
    }

    protected static String joined(View view) {
        return String.join("\n", texts(view));
    }

    /** The row of a list that shows the text, as the adapter binds it. */
    protected static View row(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts that a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Texts of an activity's window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(Activity activity, String text) {
        waitUntil(() -> String.join("\n", texts(activity)).contains(text));
    }
}
