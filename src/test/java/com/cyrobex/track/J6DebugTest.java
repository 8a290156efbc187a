package com.cyrobex.track;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.cyrobex.track.response.ChannelType;

/** Temporary debug (J6). */
public class J6DebugTest extends TrackTestBase {
    @Test
    public void feed() {
        BaseActivity base = loginAs("admin", "admin123");
        ShadowLog.stream = System.out;
        open(base, ChannelType.employee_feed);
        try {
            waitForText(base, "Ravi Kumar punched in");
        } catch (AssertionError e) {
            System.out.println("J6DBG toast=" + ShadowToast.getTextOfLatestToast() + " texts=" + texts(base));
        }
    }
}
