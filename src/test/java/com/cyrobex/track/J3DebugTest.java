package com.cyrobex.track;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.cyrobex.track.response.ChannelType;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import trackserver.TrackServer;

/** Temporary debug (J3 helper); deleted before the report. */
@Config(qualifiers = "w400dp-h1600dp")
public class J3DebugTest extends TrackTestBase {
    static void pause() { try { waitUntil(() -> false); } catch (AssertionError e) { } }
    @Test
    public void dbg() {
        BaseActivity base = loginAs("admin", "admin123");
        ShadowLog.stream = System.out;
        Fragment drivers = open(base, ChannelType.driver);
        waitForText(base, "Bela Rao");
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.et_name)).setText("Dev Sharma");
        ((EditText) create.findViewById(R.id.et_contact)).setText("9810000099");
        create.findViewById(R.id.rl_done).performClick();
        waitUntil(() -> TrackServer.store().find("drivers", "name", "Dev Sharma") != null);
        waitUntil(() -> !create.isShowing());
        pause();
        System.out.println("J3 current=" + (base.getSupportFragmentManager().findFragmentById(R.id.container) == drivers) + " shown=" + drivers.getView().isShown());
        System.out.println("J3 list=" + texts(drivers.getView()));
        System.out.println("J3 TOAST=" + ShadowToast.getTextOfLatestToast());
        View t = Fleet2JobsTest_find(drivers.getView(), "Bela Rao");
        System.out.println("J3 found=" + t);
        while (t != null && !t.hasOnClickListeners() && t.getParent() instanceof View) { t = (View) t.getParent(); System.out.println("J3 up " + t); }
        t.performClick();
        pause();
        System.out.println("J3 dialog=" + ShadowDialog.getLatestDialog() + " " + (ShadowDialog.getLatestDialog() == create) + " TEXTS=" + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }
    static View Fleet2JobsTest_find(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) { View v = Fleet2JobsTest_find(((android.view.ViewGroup) root).getChildAt(i), text); if (v != null) return v; }
        return null;
    }
}
