package com.cyrobex.track.util;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.HttpManager;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnPostResult;
import com.cyrobex.track.api.listeners.OnReportPostResult;
import com.cyrobex.track.aws.FileManager;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ProgressDialogFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Response;

/**
 * Helpers every screen shares: locale texts, the reply check, progress, colours and drawables,
 * dates, bitmaps, files and device state.
 */
public class Utils {

    private static final String PROGRESS_TAG = "progress_dialog";
    private static final Random RANDOM = new Random();
    /** Date-time forms the server sends, tried in this order; the 'Z' ones are UTC. */
    private static final String[] SERVER_DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm"};

    /** The server's locale text for the default text, or the default itself when the locale data has none. */
    public static String getLocaleValue(Context context, String text) {
        if (context == null || text == null || !(context.getApplicationContext() instanceof TrackApplication)) {
            return text;
        }
        Map<String, String> localeData = ((TrackApplication) context.getApplicationContext()).getAppLocale();
        String value = localeData != null ? localeData.get(text) : null;
        return isNotEmpty(value) ? value : text;
    }

    public static boolean isNotEmpty(String value) {
        return com.taldator.sdk.Utils.isNotEmpty(value);
    }

    /** Runs the task on the shared thread pool, so requests run side by side. */
    @SafeVarargs
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
        com.taldator.sdk.Utils.execute(task, params);
    }

    public static int generateViewId() {
        return com.taldator.sdk.Utils.generateViewId();
    }

    /** Base64 hash of the text (SHA-256), as the request signature header carries it. */
    public static String sig(String text) {
        return com.taldator.sdk.Utils.genS(text);
    }

    // ---------------------------------------------------------------- replies

    /** The shared reply check; see the ten-argument form. No retry dialog. */
    public static boolean handleResponse(APICallBack callBack, APIError error, GenericResponse response,
                                         Object activity, int requestCode) {
        return handleResponse(callBack, error, response, activity, false, requestCode);
    }

    /** The shared reply check; retry: a network failure asks to retry instead of only telling. */
    public static boolean handleResponse(APICallBack callBack, APIError error, GenericResponse response,
                                         Object activity, boolean retry, int requestCode) {
        return handleResponse(callBack, error, response, activity, retry, false, true, requestCode, false, null);
    }

    /** The shared reply check; see the ten-argument form. */
    public static boolean handleResponse(APICallBack callBack, APIError error, GenericResponse response,
                                         Object activity, boolean retry, boolean closeOnError,
                                         boolean showError, int requestCode) {
        return handleResponse(callBack, error, response, activity, retry, closeOnError, showError, requestCode, false, null);
    }

    /**
     * activity is the host screen (a TrackOlapActivity, or any Activity; null uses the callback's
     * context). True when the reply is a success (no error, a response with s true). Otherwise it handles
     * the failure and returns false: LOGGED_OUT / SESSION_EXPIRED tells the reply's msg (or
     * "logged out"), calls callBack.onLogOut and logs out to LoginActivity; TIME_OUT tells so
     * and calls callBack.onRequestTimeOut; NETWORK_FAIL tells so, or with retry asks whether to
     * send again (callBack.process(requestCode)) or close (callBack.onNetworkErrorClose); any
     * other failure tells the reply's msg, else its ed, else errorMsg, else a generic text.
     * showError false keeps failures silent (log-out still happens); closeOnError closes the
     * host screen after a failure; showSuccess tells a success reply's msg. Nothing is shown once
     * the callback is no longer available, and a null callback gets false.
     */
    public static boolean handleResponse(final APICallBack callBack, APIError error, GenericResponse response,
                                         Object activity, final boolean retry, boolean closeOnError,
                                         boolean showError, final int requestCode, boolean showSuccess, String errorMsg) {
        if (callBack == null) {
            // a caller that has already let go of itself (a dismissed dialog) is gone
            return false;
        }
        Context context = activity instanceof Context ? (Context) activity : callBack.getContext();
        boolean available = callBack.isAvailable() && context != null;
        if (error == null && response != null && response.isS()) {
            if (showSuccess && available) {
                toast(context, response.getMsg());
            }
            // a reply that comes after its fragment has gone is not handed on
            return !(callBack instanceof Fragment) || ((Fragment) callBack).isAdded();
        }
        APIError.ErrorType type = error != null ? error.getErrorType() : null;
        if (type == APIError.ErrorType.LOGGED_OUT || type == APIError.ErrorType.SESSION_EXPIRED) {
            if (context != null) {
                String msg = response != null && isNotEmpty(response.getMsg()) ? response.getMsg()
                        : getLocaleValue(context, context.getResources().getString(R.string.logged_out));
                toast(context, msg);
            }
            callBack.onLogOut(requestCode);
            if (activity instanceof TrackOlapActivity) {
                ((TrackOlapActivity) activity).logout();
            } else if (context != null) {
                logout(context);
            }
            return false;
        }
        if (!available) {
            return false;
        }
        if (type == APIError.ErrorType.TIME_OUT) {
            if (showError) {
                toast(context, getLocaleValue(context, context.getResources().getString(R.string.request_time_out)));
            }
            callBack.onRequestTimeOut();
        } else if (type == APIError.ErrorType.NETWORK_FAIL) {
            String msg = getLocaleValue(context, context.getResources().getString(R.string.no_internet));
            if (retry && context instanceof Activity) {
                new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(getLocaleValue(context, context.getResources().getString(R.string.retry)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.process(requestCode);
                            }
                        })
                        .setNegativeButton(getLocaleValue(context, context.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.onNetworkErrorClose();
                            }
                        }).show();
            } else if (showError) {
                toast(context, msg);
            }
        } else if (showError) {
            String msg = null;
            if (response != null) {
                msg = isNotEmpty(response.getMsg()) ? response.getMsg() : response.getEd();
            }
            if (!isNotEmpty(msg)) {
                msg = isNotEmpty(errorMsg) ? errorMsg
                        : getLocaleValue(context, context.getResources().getString(R.string.something_went_wrong));
            }
            toast(context, msg);
        }
        if (closeOnError && context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
        return false;
    }

    private static void toast(Context context, String msg) {
        GenericToast.getInstance(context).show(msg, Toast.LENGTH_SHORT);
    }

    // The logout steps of BaseActivity/AppBlockActivity, for a reply with no host activity.
    private static void logout(Context context) {
        TrackApplication app = (TrackApplication) context.getApplicationContext();
        if (app.getCurrentUser() == null) {
            return;
        }
        TrackAPIManager.getInstance().removeUserFromPref(context);
        app.setUser(null);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** The user LoginActivity saved (TrackAPIManager.persistUser), or null. */
    public static User readUserFromPref(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TrackAPIManager.PREFS_LOCAL, Context.MODE_PRIVATE);
        String json = pref.getString(TrackAPIManager.PREFS_LOCAL_USER, null);
        return json != null ? new Gson().fromJson(json, User.class) : null;
    }

    /**
     * View.VISIBLE when the logged-in user holds the permission: the customer reply's permissions
     * have '1' at the key's place in StartActivity's permission table; else View.GONE.
     */
    public static Integer getPermissionVisibility(Context context, String key) {
        if (context == null || key == null) {
            return View.GONE;
        }
        TrackApplication app = (TrackApplication) context.getApplicationContext();
        Integer place = app.getPermissionKeys() != null ? app.getPermissionKeys().get(key) : null;
        String granted = app.getConfig() != null && app.getConfig().getCustomer() != null ? app.getConfig().getCustomer().getPermissions() : null;
        return place != null && granted != null && place < granted.length() && granted.charAt(place) == '1' ? View.VISIBLE : View.GONE;
    }

    // ---------------------------------------------------------------- progress

    /** Shows the one blocking progress dialog with the message, replacing one already shown. */
    public static void showProgress(String message, boolean cancelable, Activity activity) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        hideProgress(activity);
        try {
            ProgressDialogFragment.newInstance(message, cancelable)
                    .showNow(((FragmentActivity) activity).getSupportFragmentManager(), PROGRESS_TAG);
        } catch (IllegalStateException e) {
            // state already saved: the screen is going away
        }
    }

    public static void hideProgress(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(PROGRESS_TAG);
        if (fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    // ---------------------------------------------------------------- colours and drawables

    /** Sets the colour (#RRGGBB / #AARRGGBB) as the view's background; a null or bad colour leaves it. */
    public static void setBackground(String color, View view) {
        com.taldator.sdk.Utils.setBackgroud(color, view);
    }

    public static void setTextColor(String color, TextView view) {
        com.taldator.sdk.Utils.setTextColor(color, view);
    }

    /** A white rounded box outlined in the colour (its text and icons are drawn in it), grey while pressed. */
    public static Drawable getSelectorDrawable(String color) {
        int stroke = parseColor(color, TrackApplication.buttonBack);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, roundedBox(stroke, 10, 2, Color.LTGRAY));
        selector.addState(new int[]{}, roundedBox(stroke, 10, 2, Color.WHITE));
        return selector;
    }

    /** A rounded box filled with color and outlined in border, darker while pressed. */
    public static Drawable getSelectorDrawable(String border, String color) {
        int fill = parseColor(color, Color.WHITE);
        int stroke = parseColor(border, fill);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, roundedBox(stroke, 10, 2, darker(fill)));
        selector.addState(new int[]{}, roundedBox(stroke, 10, 2, fill));
        return selector;
    }

    /** A rectangle outlined in strokeColor, strokeWidth wide (pixels), with corner radius, filled with color. */
    public static Drawable roundedBox(int strokeColor, int radius, int strokeWidth, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** A button background of the colour with fully rounded ends. */
    public static Drawable cornerBtn(String color) {
        int fill = parseColor(color, TrackApplication.buttonBack);
        return roundedBox(fill, 100, 0, fill);
    }

    /** True when the colour's perceived brightness is under half (light text reads on it). */
    public static boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /** The colour with the given alpha (0-255). */
    public static int setAlpha(String color, int alpha, Context context) {
        int base = parseColor(color, ContextCompat.getColor(context, android.R.color.black));
        return Color.argb(alpha, Color.red(base), Color.green(base), Color.blue(base));
    }

    /** An opaque random colour. */
    public static int randomColorGen() {
        return Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
    }

    private static int parseColor(String color, int fallback) {
        try {
            return color != null ? Color.parseColor(color) : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static int darker(int color) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8), (int) (Color.green(color) * 0.8), (int) (Color.blue(color) * 0.8));
    }

    /** Paints the activity's status bar in the config's status bar colour. */
    public static void setTaskBarColored(Activity activity) {
        if (TrackApplication.statusBar != 0) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(TrackApplication.statusBar);
        }
    }

    /** Paints a full-screen dialog's status bar in the config's status bar colour. */
    public static void setStatusBarColorDialog(Dialog dialog) {
        if (TrackApplication.statusBar != 0 && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(TrackApplication.statusBar);
        }
    }

    public static void fullscreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // ---------------------------------------------------------------- views

    /** Turns the arrow back (collapse true, 0 degrees) or over (false, 180 degrees). */
    public static void rotateArrow(ImageView arrow, boolean collapse) {
        rotateArrow180(arrow, collapse);
    }

    /** Turns the view back (collapse true, 0 degrees) or over (false, 180 degrees). */
    public static void rotateArrow180(View view, boolean collapse) {
        view.animate().rotation(collapse ? 0 : 180).setDuration(200).start();
    }

    /** Shows the view by growing it from no height to its own. */
    public static void expandText(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()) != null ? ((View) view.getParent()).getWidth() : 0,
                ((View) view.getParent()) != null && ((View) view.getParent()).getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boolean end = animation.getAnimatedFraction() >= 1f;
                view.getLayoutParams().height = end ? ViewGroup.LayoutParams.WRAP_CONTENT : (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.start();
    }

    /** Hides the view by shrinking it to no height, then GONE. */
    public static void collapseText(final View view) {
        final int start = view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(start, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() >= 1f) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                }
                view.requestLayout();
            }
        });
        animator.start();
    }

    /** Shows the text in a small pop-up under the view (see AndroidUtils.popUpWindow). */
    public static void popUpWindow(View anchorView, String text, Context context, TrackApplication application) {
        AndroidUtils.popUpWindow(anchorView, text, context, application, 0);
    }

    /** The image of a vehicle type; the project has one vehicle image for every type. */
    public static int getVehicleImgType(String type) {
        return R.drawable.default_car;
    }

    public static void getVehicleImgTypeDevice(String type, ImageView imageView) {
        imageView.setImageResource(getVehicleImgType(type));
    }

    /** Up to the first two letters of the text's first two words, upper-cased ("John Smith" gives "JS"). */
    public static String firstTWoCharString(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        String[] words = text.trim().split("\\s+");
        String chars = words.length > 1 ? words[0].substring(0, 1) + words[1].substring(0, 1)
                : words[0].substring(0, Math.min(2, words[0].length()));
        return chars.toUpperCase(Locale.getDefault());
    }

    // ---------------------------------------------------------------- dates

    /** " (label)" of the customer's date range at this index (today, 7 days, ...), "" when there is none. */
    public static String getTypeText(Context context, int type) {
        TrackApplication app = (TrackApplication) context.getApplicationContext();
        if (app.getConfig() == null || app.getConfig().getCustomer() == null) {
            return "";
        }
        List<KeyValue> ranges = app.getConfig().getCustomer().getDateRange();
        if (ranges == null || type < 0 || type >= ranges.size() || !isNotEmpty(ranges.get(type).getValue())) {
            return "";
        }
        return " (" + getLocaleValue(context, ranges.get(type).getValue()) + ")";
    }

    /** The server's date-time text (ISO or "yyyy-MM-dd HH:mm[:ss]", or epoch millis) as a local Calendar; null when it can't be read. */
    public static Calendar getConvertDateFormat(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        if (date.trim().matches("\\d+")) {
            calendar.setTimeInMillis(Long.parseLong(date.trim()));
            return calendar;
        }
        for (String pattern : SERVER_DATE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            if (pattern.endsWith("'Z'")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                Date parsed = format.parse(date.trim());
                calendar.setTime(parsed);
                return calendar;
            } catch (ParseException e) {
                // next form
            }
        }
        return null;
    }

    /**
     * Shows a date picker on the calendar's day (today when null), up to today only when
     * pastOnly; the picked day goes to listener.getDate(calendar, tag).
     */
    public static void getDatePicker(Calendar calendar, Context context, final OnDate listener, boolean pastOnly,
                                     String title, final String tag) {
        final Calendar shown = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                shown.set(year, month, dayOfMonth);
                listener.getDate(shown, tag);
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if (pastOnly) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.show();
    }

    // ---------------------------------------------------------------- location and device

    /** -1 without the fine location permission, else Settings.Secure.LOCATION_MODE (0 off, 2 battery saving, 3 high accuracy). */
    public static int getLocationMode(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    }

    /** Asks the enabled providers for one fix, so requests carry a fresh last known location. */
    public static void fetchLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // permission withdrawn or provider gone
        }
    }

    /** Tells the message and offers to open the location settings. */
    public static void buildMapNoGps(String message, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getLocaleValue(activity, activity.getResources().getString(R.string.open_settings)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getLocaleValue(activity, activity.getResources().getString(R.string.cancel)), null)
                .show();
    }

    /** True when the last fix came from a mock provider or mock locations are allowed. */
    public static boolean isMockLocationEnabled(Context context) {
        Location location = AndroidUtils.getLastKnownLocation(context);
        if (location != null && location.isFromMockProvider()) {
            return true;
        }
        return "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Maker, model, Android version, screen and app version, for feedback. */
    public static String getDeviceInfo(Resources resources, Context context) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // left empty
        }
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT
                + "), " + metrics.widthPixels + "x" + metrics.heightPixels + " " + metrics.densityDpi + "dpi, app " + version;
    }

    /** Opens the dialer on the number. */
    public static void calling(String number, Context context) {
        if (!isNotEmpty(number)) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
        } catch (ActivityNotFoundException e) {
            // no dialer on the device
        }
    }

    public static void calling(Context context, String number) {
        calling(number, context);
    }

    /** Opens the app's store page, in the store app when there is one. */
    public static void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Copies the text to the clipboard and tells the message. */
    public static void copyToClipboard(Context context, String text, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(message, text));
            toast(context, message);
        }
    }

    // ---------------------------------------------------------------- bitmaps

    /** The bitmap in a Base64 text (as the server sends images), or null. */
    public static Bitmap StringToBitMap(String encoded) {
        try {
            byte[] bytes = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** The bitmap as Base64 PNG text. */
    public static String bitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.DEFAULT);
    }

    public static String BitMapToString(Bitmap bitmap) {
        return bitMapToString(bitmap);
    }

    /** Encodes off the main thread and hands the text to result on the main thread. */
    public static void bitMapToString(final Bitmap bitmap, final OnPostResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String encoded = bitMapToString(bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.sendResult(encoded);
                    }
                });
            }
        }).start();
    }

    /** The bitmap cut to a circle. */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    // ---------------------------------------------------------------- files

    public static String getRealPathFromUri(Context context, Uri uri) {
        return FileManager.getPath(context, uri);
    }

    /** Opens a picker for a PDF; the pick comes back with request code Constants.PDF_CODE. */
    public static void loadPdfFile(Activity activity) {
        pickFile(activity, "application/pdf", Constants.PDF_CODE);
    }

    /** Opens a picker for a Word document; the pick comes back with request code Constants.DOC_CODE. */
    public static void loadDocFile(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startPicker(activity, intent, Constants.DOC_CODE);
    }

    /** Opens a picker for an audio file; the pick comes back with request code Constants.AUDIO_CODE. */
    public static void loadAudioFile(Activity activity) {
        pickFile(activity, "audio/*", Constants.AUDIO_CODE);
    }

    private static void pickFile(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startPicker(activity, intent, requestCode);
    }

    private static void startPicker(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            toast(activity, getLocaleValue(activity, activity.getResources().getString(R.string.rp_no_reader_found)));
        }
    }

    /** Downloads the report in the format (config key "report/download") into Downloads; result gets (success, file name). */
    public static void downloadFile(APICallBack callBack, User user, String reportId, String format, Context context,
                                    OnReportPostResult result) {
        download(context, user, "report/download", "report_id=" + reportId + "&format=" + format,
                reportId + "." + (format != null ? format.toLowerCase(Locale.ENGLISH) : "pdf"), result);
    }

    /** Downloads the gate pass of the entry (config key "domestic/help/gatepass/download") into Downloads. */
    public static void downloadFile(APICallBack callBack, User user, String id, Context context, OnReportPostResult result) {
        download(context, user, "domestic/help/gatepass/download", "id=" + id, "gatepass_" + id + ".pdf", result);
    }

    /** Downloads the task's PDF (config key "task/download") into Downloads. */
    public static void downloadTaskFile(APICallBack callBack, User user, String taskId, Context context, OnReportPostResult result) {
        download(context, user, "task/download", "task_id=" + taskId, "task_" + taskId + ".pdf", result);
    }

    // Streams the reply of the config URL into the public Downloads directory, named after the
    // reply's Content-Disposition file name or the given default; result runs on the main thread.
    private static void download(final Context context, final User user, String key, final String query,
                                 final String defaultName, final OnReportPostResult result) {
        TrackApplication app = (TrackApplication) context.getApplicationContext();
        final ApiURL url = app.getConfig() != null ? app.getConfig().getUrls().get(key) : null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String name = defaultName;
                if (url != null) {
                    String full = url.getUrl() + (url.getUrl().contains("?") ? "&" : "?") + query;
                    try (Response response = HttpManager.getInstance(context).getURLReport(full, user, url)) {
                        if (response.isSuccessful() && response.body() != null) {
                            String disposition = response.header("Content-Disposition");
                            if (disposition != null && disposition.contains("filename=")) {
                                name = new File(disposition.substring(disposition.indexOf("filename=") + 9).split(";")[0].replace("\"", "").trim()).getName();
                            }
                            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            dir.mkdirs();
                            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(new File(dir, name))) {
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                }
                            }
                            success = true;
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }
                final boolean done = success;
                final String fileName = name;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        result.sendResult(done, fileName);
                    }
                });
            }
        }).start();
    }
}
