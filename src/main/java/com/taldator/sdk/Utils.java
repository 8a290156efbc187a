/*
 * Static helpers for an Android SDK that hand out unique view IDs, start AsyncTasks, load bitmaps
 * from assets or the classpath, apply color strings to views, format durations and hash or
 * compress strings. The only shared state is the atomic ID counter and the cached
 * signing-certificate hash in s, both process-wide. gzip and ungzip are inverses: text goes UTF-8,
 * then gzip, then Base64, and comes back the same way in reverse. Most helpers swallow their
 * exceptions and report failure as null or false instead of throwing.
 */
package com.taldator.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.taldator.commons.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {

	/**
	 * Holds the next ID to hand out, starting at 1 because 0 is not a usable view ID.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	private static final String UTF_8 = "UTF-8";
	// Cached Base64 SHA-1 of the app's signing certificate
	public static String s;

	/**
	 * Generate a value suitable for use in {@link View#setId(int)}. This value will not collide with ID values generated at
	 * build time by aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		// Compare-and-set retry loop: if another thread changed the counter between get and
		// compareAndSet, the swap fails and the read is repeated, so no two callers receive the
		// same ID.
		for ( ;; ) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			// Returns the value read before the increment, so the first call returns 1 and the
			// counter becomes 2.
			if (sNextGeneratedId.compareAndSet(result, newValue)) { return result; }
		}
	}

	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
		// From Honeycomb on, the thread-pool executor lets tasks run concurrently instead of on
		// the default serial executor; older versions only have execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}

	public static BitmapDrawable getBitmapDrawableFromClassPath(String path, Context context) {
		return new BitmapDrawable(context.getResources(), getBitmapFromClassPath(path, context));
	}

	public static Bitmap getBitmapFromClassPath(String path, Context context) {
		Bitmap bitmap = null;
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// Assets are tried first; the class loader is used only when the asset cannot be opened,
		// so an asset of the same path wins.
		InputStream is = loadFromAssets(path, context);
		if (is == null) {
			ClassLoader loader = Utils.class.getClassLoader();
			is = loader.getResourceAsStream(path);
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
			}
		} else {
			bitmap = BitmapFactory.decodeStream(is);
		}
		// Whichever stream was opened is closed here; a close failure is ignored because the
		// bitmap is already decoded. The result is null when neither source has the path or
		// decoding fails.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		return bitmap;
	}

	/**
	 * Any exception from opening the asset, such as a missing file, becomes a null return, which
	 * the caller treats as "try the classpath".
	 */
	private static InputStream loadFromAssets(String path, Context context) {
		InputStream is = null;

		try {
			is = context.getAssets().open(path);
		} catch (Exception e) {
		}

		return is;
	}


	/**
	 * Color.parseColor throws on an unrecognized string such as "blue2"; that is caught and
	 * reported as false, as are null arguments.
	 */
	public static boolean setBackgroud(String color, View view) {
		try {
			if (color != null && view != null) {
				view.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}


	public static boolean setBackgroudButton(String color, Button view) {
		try {
			if (color != null && view != null) {
				// Tints the button's existing background with SRC_ATOP instead of replacing it, so
				// its shape is kept; a button with no background throws here and the method
				// returns false.
				view.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean setBackgroud(String color, WebView view) {
		try {
			if (color != null && view != null) {
				view.setBackgroundColor(Color.parseColor(color));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	

	/**
	 * Unlike the background setters, an unparsable color is not caught here and the exception
	 * reaches the caller.
	 */
	public static void setTextColor(String color, TextView view) {
		if (color != null && view != null) {
			view.setTextColor(Color.parseColor(color));
		}
	}

	/**
	 * Example: 3725 seconds gives 1 h, 2 min, 5 s and returns "01:02:05"; 125 seconds returns
	 * "02:05". The hours field is left out whenever it is zero, even when days are shown.
	 */
	public static String formatTime(long timeInSeconds) {
		String time = "";
		long seconds = timeInSeconds % 60;
		long minutes = (timeInSeconds / 60) % 60;
		long hours = (timeInSeconds / 60) / 60 % 24;
		long days = (timeInSeconds / 60) / 60 / 24;
		String seconds_str = String.valueOf(seconds);
		String minutes_str = String.valueOf(minutes);
		String hours_str = String.valueOf(hours);
		if (seconds < 10) {
			seconds_str = "0" + seconds;
		}
		if (minutes < 10) {
			minutes_str = "0" + minutes;
		}
		if (hours < 10) {
			hours_str = "0" + hours;
		}
		if (days > 0) {
			time += days + "d ";
		}
		if (hours > 0) {
			time += hours_str + ":";
		}
		time += minutes_str + ":" + seconds_str;

		return time;
	}


	public static int dp(float value, float density) {
		// The cast truncates toward zero, so 3 at density 1.5 gives 4, not 5.
		return (int) (density * value);
	}

	public static boolean isNotEmpty(String value) {
		// Whitespace-only strings count as empty, so "  " returns false.
		return (value != null && !value.trim().equals(""));
	}

	public static String genS(String data) {
		String values = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			// getBytes uses the platform default charset. The digest is then Base64-encoded and
			// URL-encoded so it can travel in a query string; any failure leaves the result null.
			byte tmpF[] = md.digest(data.getBytes());

			values = URLEncoder.encode(Base64.encodeBytes(tmpF), UTF_8);

		} catch (Exception e) {
		}
		return values;
	}


	public static String sig(Context context)   {
		// Only the first successful call does the lookup; later calls return the cached value.
		// Early null returns leave the cache empty, so a later call with a valid context tries
		// again.
		if (s == null) {
			if (context == null) {
				return null;
			}
			PackageManager pm = context.getPackageManager();
			if (pm == null) {
				return null;
			}
			String packageName = context.getPackageName();
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
			if (null == packageInfo.signatures ||
					packageInfo.signatures.length == 0) { return null; }
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) { return null; }
			// Only the first signature is hashed when the package reports several.
			md.update(packageInfo.signatures[0].toByteArray());
			s = new String(Base64.encodeBytes(md.digest()));
		}

		return s;
	}


	public static String gzip(String data) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String result = null;
		try {
			GZIPOutputStream gz = new GZIPOutputStream(bos);
			OutputStreamWriter osw = new OutputStreamWriter(gz, UTF_8);
			osw.write(data);
			// Closing the writer flushes it and finishes the gzip stream, writing the trailer;
			// reading bos before this would give truncated data.
			osw.close();
			result = Base64.encodeBytes(bos.toByteArray());
		} catch (IOException er) {
		}
		return result;
	}

	public static String ungzip(String data) {

		if (data != null) {
			GZIPInputStream gzis;
			try {
				byte[] gzipBuffer = Base64.decode(data);

				gzis = new GZIPInputStream(new ByteArrayInputStream(gzipBuffer));
				InputStreamReader reader = new InputStreamReader(gzis, UTF_8);
				StringWriter out = new StringWriter();

				char[] buffer = new char[1024];
				int n;
				// Reads 1024 chars at a time until read signals the end of the stream. An
				// IOException while decoding or inflating returns null, as does null input.
				while ((n = reader.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toString();
			} catch (IOException e) {
			}
		}

		return null;
	}

}
