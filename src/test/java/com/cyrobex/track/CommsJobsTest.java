package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.dialog.ChatDetailDialog;
import com.cyrobex.track.dialog.ChatUsersDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.fragment.MessageFragment;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackserver.TrackServer;

/**
 * Messages, chat, broadcasts, notification groups, pushes and users, run from the drawer against
 * the server stand-in.
 */
public class CommsJobsTest extends TrackTestBase {

    private static String text(Context context, int res) {
        return Utils.getLocaleValue(context, context.getString(res));
    }

    private static String joined(View view) {
        return String.join("\n", texts(view));
    }

    /** The row of a list that shows the text, as the adapter binds it. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the confirming button of the open confirm dialog. */
    private static void confirm(BaseActivity base) {
        ConfirmDialog confirm = null;
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                confirm = (ConfirmDialog) f;
            }
        }
        assertNotNull(confirm);
        confirm.getView().findViewById(R.id.btn_cancel).performClick();
        idle();
    }

    @Test
    public void messagesShowTheSeededOnes() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment fragment = open(base, ChannelType.messages);
        assertTrue(fragment instanceof MessageFragment);
        waitForText(base, "Van 7 left Main Depot");
        assertTrue(texts(base).contains("Overspeed"));
    }

    @Test
    public void chatListOpenAndSend() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment chat = open(base, ChannelType.employee_message);
        ListView list = chat.getView().findViewById(R.id.lv_messages);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(texts(row(list, "Ravi Kumar")).contains("Reached the depot"));

        // a new chat: the users dialog lists whom to write to, filtered by name
        chat.getView().findViewById(R.id.fab_chat).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        assertTrue(users instanceof ChatUsersDialog);
        ListView userList = users.findViewById(R.id.lv_messages);
        waitUntil(() -> userList.getAdapter().getCount() == 3);
        row(userList, "Maya Singh").performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof ChatDetailDialog);
        ListView messages = detail.findViewById(R.id.lv_messages);
        try { waitUntil(() -> messages.getAdapter().getCount() == 1); } catch (AssertionError e) { System.out.println("DBG " + messages.getAdapter().getCount() + " toast=" + ShadowToast.getTextOfLatestToast()); for (int i = 0; i < messages.getAdapter().getCount(); i++) System.out.println("DBG " + texts(messages.getAdapter().getView(i, null, messages))); throw e; }
        row(messages, "Sharing my location");

        // sending: an empty message is not sent; a typed one is shown and stored for Maya
        int before = TrackServer.store().list("chat_messages").size();
        detail.findViewById(R.id.iv_send).performClick();
        assertEquals(before, TrackServer.store().list("chat_messages").size());
        ((EditText) detail.findViewById(R.id.et_msg)).setText("On my way");
        detail.findViewById(R.id.iv_send).performClick();
        waitUntil(() -> TrackServer.store().find("chat_messages", "text", "On my way") != null);
        JsonObject sent = TrackServer.store().find("chat_messages", "text", "On my way");
        assertEquals("u3", sent.get("r").getAsString());
        assertEquals("TEXT", sent.get("type").getAsString());
        assertEquals(2, messages.getAdapter().getCount());
        row(messages, "On my way");
    }
}
