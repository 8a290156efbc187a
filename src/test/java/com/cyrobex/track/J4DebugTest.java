package com.cyrobex.track;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;

/** Temporary. */
public class J4DebugTest extends TrackTestBase {
    @Test
    public void dbg() throws Exception {
        long t0 = System.currentTimeMillis();
        try { BaseActivity b = loginAs("admin", "admin123"); System.out.println("DBG base ok " + (System.currentTimeMillis()-t0)); return; } catch (Throwable e) { System.out.println("DBG fail " + (System.currentTimeMillis()-t0) + " " + e); }
        StartActivity s = launch("admin", "admin123");
        for (int i = 0; i < 40; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        System.out.println("DBG toast=" + ShadowToast.getTextOfLatestToast());
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DBG dialog=" + d + " " + (d == null ? "" : texts(d.getWindow().getDecorView())));
        System.out.println("DBG next=" + shadowOf(s).getNextStartedActivity());
        System.out.println("DBG app config=" + ((com.cyrobex.track.commons.TrackApplication) s.getApplication()).getConfig());
        System.out.println("DBG texts=" + texts(s));
    }
}
