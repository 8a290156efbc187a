package com.cyrobex.track;

import com.cyrobex.track.response.ChannelType;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLog;

public class J8DebugTest extends TrackTestBase {
    @Test
    public void dbg() {
        BaseActivity base = loginAs("admin", "admin123");
        ShadowLog.stream = System.out;
        open(base, ChannelType.customer_user_support);
        try { waitUntil(() -> false); } catch (AssertionError e) { }
        System.out.println("TOAST=" + ShadowToast.getTextOfLatestToast());
        System.out.println("TEXTS=" + texts(base));
    }
}
