package com.cyrobex.track;

import androidx.fragment.app.Fragment;
import com.cyrobex.track.response.ChannelType;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Temporary debug (J3 helper); deleted before the report. */
public class J3DebugTest extends TrackTestBase {
    @Test
    public void dbg() {
        BaseActivity base = loginAs("admin", "admin123");
        ShadowLog.stream = System.out;
        for (ChannelType t : new ChannelType[]{ChannelType.trips, ChannelType.driver, ChannelType.dashboard}) {
            Fragment f = open(base, t);
            try { waitUntil(() -> false); } catch (AssertionError e) { }
            System.out.println("J3 " + t + " TOAST=" + ShadowToast.getTextOfLatestToast());
            System.out.println("J3 " + t + " TEXTS=" + texts(f.getView()));
            if (t == ChannelType.dashboard) {
                f.getView().findViewById(R.id.tv_select_device).performClick();
                try { waitUntil(() -> false); } catch (AssertionError e) { }
                System.out.println("J3 sheet TEXTS=" + texts(f.getView().findViewById(R.id.rv_layout)));
            }
        }
    }
}
