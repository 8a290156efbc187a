/*
 * Drives the app's communication screens end to end under Robolectric: each test logs in, opens a
 * drawer channel, clicks through its fragments and dialogs, then checks both what is shown and the
 * records in TrackServer's store. The private helpers serve the tests. One re-reads the fragment
 * in the container, one searches a view tree by text, one presses the open confirm dialog, and one
 * sends messages with no active network while counting finished AsyncTask pool tasks to know when
 * sends have failed. Within a test the store is shared by every step, so later counts and ids
 * include records made by earlier steps. The push tests hand data maps straight to
 * PushNotificationService and follow the intents and dialogs it produces.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.dialog.ChatDetailDialog;
import com.cyrobex.track.dialog.ChatUsersDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.RoleListDialog;
import com.cyrobex.track.fragment.MessageFragment;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.Utils;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.taldator.commons.Push;
import com.taldator.push.PushDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import trackserver.TrackServer;

/**
 * Messages, chat, broadcasts, notification groups, pushes and users, run from the drawer against
 * the server stand-in.
 */
public class CommsJobsTest extends TrackTestBase {

    /**
     * Called after a dialog closes, so a test fetches its list view again from whatever fragment
     * now sits in R.id.container instead of reusing a view read earlier.
     */
    private static Fragment current(BaseActivity base) {
        idle();
        return base.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The first view in the tree that shows the text, or null. */
    private static View find(View root, String text) {
        // Pre-order depth-first search: the root is tested before its children, and children from
        // first to last, so the first match in layout order wins. contentEquals compares
        // characters only, so a styled Spanned text still matches a plain String. Buttons extend
        // TextView, so button labels such as "Later" are found too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        // No match anywhere gives null; the callers click the result at once, so a missing label
        // ends the test with a NullPointerException.
        return null;
    }

    /** Presses the confirming button of the open confirm dialog. */
    private static void confirm(BaseActivity base) {
        idle();
        ConfirmDialog confirm = null;
        // The loop keeps overwriting, so with several ConfirmDialogs in the manager the last one
        // in getFragments() order is the one pressed.
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                confirm = (ConfirmDialog) f;
            }
        }
        // Fails the test here, with a clear assertion, when no confirm dialog was opened.
        assertNotNull(confirm);
        // The click goes to the view with id btn_cancel, and every caller then waits for the
        // confirmed effect (a deletion, a publish or a logout), so this is the button that
        // confirms.
        confirm.getView().findViewById(R.id.btn_cancel).performClick();
        idle();
    }

    /**
     * Sends the texts from a chat or broadcast dialog with the network off, runs poll (a reply
     * that got through) while it is still off, and turns the network back on once every send
     * and resend has failed.
     */
    private static void sendOffline(BaseActivity base, Dialog dialog, String first, String second, Runnable poll) throws InterruptedException {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so it can be put back at the end; setting null makes the
        // app see no active network.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Sends and resends run as AsyncTasks on this shared pool; its completed-task count, read
        // before the first click, is the baseline for both waits below.
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        for (String text : new String[]{first, second}) {
            ((EditText) dialog.findViewById(R.id.et_msg)).setText(text);
            dialog.findViewById(R.id.iv_send).performClick();
            Thread.sleep(5);
        }
        // Two completions past the baseline mean both first send attempts have finished, and
        // failed, since the network is off.
        waitUntil(() -> tasks.getCompletedTaskCount() >= done + 2);
        // The poll runs while the network is still off, so a successful reply arrives while both
        // messages are still waiting; the caller's later checks show that such a reply leaves them
        // queued.
        poll.run();
        // Four completions past the baseline mean the two resends have failed as well. Example: a
        // baseline of 10 waits for 12, runs the poll, then waits for 14. Only then is the network
        // restored, so the next attempts can succeed.
        waitUntil(() -> tasks.getCompletedTaskCount() >= done + 4);
        shadowOf(network).setActiveNetworkInfo(online);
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
    public void chatListOpenAndSend() throws Exception {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment chat = open(base, ChannelType.employee_message);
        ListView list = chat.getView().findViewById(R.id.lv_messages);
        // Three conversations are stored for the admin before the test starts.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(texts(row(list, "Ravi Kumar")).contains("Reached the depot"));

        // a new chat: the users dialog lists whom to write to, filtered by name
        chat.getView().findViewById(R.id.fab_chat).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        assertTrue(users instanceof ChatUsersDialog);
        ListView userList = users.findViewById(R.id.lv_messages);
        // The users dialog first lists three users; IME_ACTION_SEARCH with "maya" narrows it to
        // one, whose row opens the conversation.
        waitUntil(() -> userList.getAdapter().getCount() == 3);
        EditText name = users.findViewById(R.id.et_search);
        name.setText("maya");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> userList.getAdapter().getCount() == 1);
        row(userList, "Maya Singh").performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof ChatDetailDialog);
        ListView messages = detail.findViewById(R.id.lv_messages);
        // The opened conversation starts with one stored message.
        waitUntil(() -> messages.getAdapter().getCount() == 1);
        row(messages, "Sharing my location");

        // a picture: the camera opens the cropper on the activity, whose result reaches the chat
        shadowOf(base.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.iv_camera).performClick();
        Intent crop = shadowOf(base).getNextStartedActivityForResult().intent;
        // A real 40×30 PNG is written to the cache dir, and the cropper's request is answered with
        // RESULT_OK and that file's URI in EXTRA_OUTPUT, so the app has a decodable image to
        // upload.
        java.io.File picture = new java.io.File(base.getCacheDir(), "picture.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(base).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra(com.cropper.CropImage.EXTRA_OUTPUT, android.net.Uri.fromFile(picture)));
        waitUntil(() -> TrackServer.store().find("chat_messages", "type", "IMAGE") != null);
        // The image message is addressed to u3, the user picked from the search, and the
        // conversation grows to two rows.
        assertEquals("u3", TrackServer.store().find("chat_messages", "type", "IMAGE").get("r").getAsString());
        assertEquals(2, messages.getAdapter().getCount());

        // sending: an empty message is not sent; a typed one is shown and stored for Maya
        int before = TrackServer.store().list("chat_messages").size();
        detail.findViewById(R.id.iv_send).performClick();
        // With the text field empty the click stores nothing: the number of chat_messages is
        // unchanged.
        assertEquals(before, TrackServer.store().list("chat_messages").size());
        ((EditText) detail.findViewById(R.id.et_msg)).setText("On my way");
        detail.findViewById(R.id.iv_send).performClick();
        waitUntil(() -> TrackServer.store().find("chat_messages", "text", "On my way") != null);
        JsonObject sent = TrackServer.store().find("chat_messages", "text", "On my way");
        assertEquals("u3", sent.get("r").getAsString());
        assertEquals("TEXT", sent.get("type").getAsString());
        // Three rows now: the stored message, the picture and this text.
        assertEquals(3, messages.getAdapter().getCount());
        row(messages, "On my way");
        // the next poll gives the picture its link, which serves it
        long polled = android.os.SystemClock.uptimeMillis() + 6000;
        waitUntil(() -> android.os.SystemClock.uptimeMillis() > polled);
        // Row 1 is the picture (row 0 the stored message, row 2 the text); its getPicture value
        // must be a URL that downloads to a decodable bitmap.
        String link = ((com.cyrobex.track.model.ChatDetails) messages.getAdapter().getItem(1)).getPicture();
        assertTrue(android.graphics.BitmapFactory.decodeStream(new java.net.URL(link).openStream()) != null);

        // offline, two messages wait to be sent; a poll that gets through while their resends fail
        // keeps both waiting, and both are stored once the network is back
        sendOffline(base, detail, "Stuck in traffic", "Ten minutes late",
                () -> ((ChatDetailDialog) detail).onResponse(new com.google.gson.Gson().fromJson("{\"s\":true}", com.cyrobex.track.response.ChatDetailResponse.class), null, 1));
        // Both queued texts reach the store once the network is back; each is awaited on its own,
        // so their order is not checked.
        waitUntil(() -> TrackServer.store().find("chat_messages", "text", "Ten minutes late") != null);
        waitUntil(() -> TrackServer.store().find("chat_messages", "text", "Stuck in traffic") != null);

        // the chat list then shows the message just sent, and Ravi's one unread
        detail.findViewById(R.id.iv_dismiss).performClick();
        ((com.cyrobex.track.fragment.ChatFragment) chat).getMessages();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // The conversation's row now shows the last text sent and the "Just now" label, and the
        // other conversation's row shows an unread count of 1.
        assertTrue(texts(row(list, "Maya Singh")).containsAll(Arrays.asList("Ten minutes late", "Just now")));
        assertTrue(texts(row(list, "Ravi Kumar")).contains("1"));
    }

    @Test
    public void broadcastsSearchCreateCommentAndDelete() throws Exception {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment broadcasts = open(base, ChannelType.employee_broadcast);
        ListView list = broadcasts.getView().findViewById(R.id.listView);
        // Three broadcasts are stored before the test starts.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(texts(row(list, "Safety week")).contains("Wear reflective vests on every site visit"));

        // search by title
        EditText search = broadcasts.getView().findViewById(R.id.et_search);
        search.setText("fuel");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching "fuel" leaves one row.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        row(list, "New fuel cards");

        // create: the title is required, then the type
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        Spinner type = create.findViewById(R.id.spn_type);
        // The type spinner holds three entries: row 0 is the hint, and rows 1 and 2 are the
        // audiences picked below.
        waitUntil(() -> type.getAdapter() != null && type.getAdapter().getCount() == 3);
        // Validation order: with everything empty the title toast comes first; with title and
        // description filled, the missing type is reported.
        create.findViewById(R.id.iv_done).performClick();
        assertEquals(text(base, R.string.rp_title_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_title)).setText("Team meeting");
        ((EditText) create.findViewById(R.id.et_description)).setText("Friday 10 AM at the main depot");
        create.findViewById(R.id.iv_done).performClick();
        assertEquals(text(base, R.string.rp_pl_sl_type), ShadowToast.getTextOfLatestToast());
        // a tag audience: the picked tag (row 1, after the hint row) offers its values
        type.setSelection(1);
        idle();
        Spinner tags = create.findViewById(R.id.spn_tags);
        waitUntil(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2);
        tags.setSelection(1);
        idle();
        create.findViewById(R.id.rl_add_tag_value).performClick();
        Dialog values = ShadowDialog.getLatestDialog();
        Spinner choices = values.findViewById(R.id.spn_list);
        // The values dialog's spinner is searched for "Field staff" among all its items rather
        // than at a fixed position.
        assertTrue(java.util.stream.IntStream.range(0, choices.getAdapter().getCount())
                .anyMatch(i -> "Field staff".equals(String.valueOf(choices.getAdapter().getItem(i)))));
        values.dismiss();
        // a broadcast to customers, limited to the roles picked in the role list
        type.setSelection(2);
        idle();
        // Row 2 picks a customer audience. The wait needs the role row both shown and already
        // holding text, so the roles have loaded before the list is opened.
        waitUntil(() -> joined(create.findViewById(R.id.ll_add_cust_role)).length() > 0 && create.findViewById(R.id.rl_add_cust_role).isShown());
        create.findViewById(R.id.rl_add_cust_role).performClick();
        Dialog roles = ShadowDialog.getLatestDialog();
        assertTrue(roles instanceof RoleListDialog);
        ((View) find(roles.getWindow().getDecorView(), "Buyer").getParent()).performClick();
        roles.findViewById(R.id.tv_apply).performClick();
        assertTrue(joined(create.findViewById(R.id.ll_add_cust_role)).contains("Buyer"));
        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("broadcasts", "title", "Team meeting") != null);
        JsonObject saved = TrackServer.store().find("broadcasts", "title", "Team meeting");
        assertEquals("Friday 10 AM at the main depot", saved.get("msg").getAsString());
        // Saved as type CUSTOMER, with the picked role stored by its id, cr2, as the first entry
        // of roleFilter.
        assertEquals("CUSTOMER", saved.get("type").getAsString());
        assertEquals("cr2", saved.getAsJsonArray("roleFilter").get(0).getAsString());
        waitUntil(() -> !create.isShowing());
        ListView fresh = current(base).getView().findViewById(R.id.listView);
        // After the create dialog closes the list holds four rows, and the new one shows DRAFT and
        // "Just now".
        waitUntil(() -> fresh.getAdapter().getCount() == 4);
        View made = row(fresh, "Team meeting");
        assertTrue(texts(made).containsAll(Arrays.asList("DRAFT", "Just now")));

        // the new one opens as a draft and is published by its action, confirmed
        made.performClick();
        Dialog draft = ShadowDialog.getLatestDialog();
        ViewGroup actions = draft.findViewById(R.id.ll_actions);
        // A draft offers a single action button; pressing it and confirming changes the stored
        // status to PUBLISHED.
        waitUntil(() -> actions.getChildCount() == 1);
        actions.getChildAt(0).findViewById(R.id.btn).performClick();
        confirm(base);
        waitUntil(() -> "PUBLISHED".equals(TrackServer.store().find("broadcasts", "title", "Team meeting").get("status").getAsString()));
        waitUntil(() -> !draft.isShowing());
        ListView after = current(base).getView().findViewById(R.id.listView);
        // Publishing changes the row's status, not the number of rows.
        waitUntil(() -> after.getAdapter().getCount() == 4);
        assertTrue(texts(row(after, "Team meeting")).contains("PUBLISHED"));

        // a published one opens with its comments; a new comment is stored under it
        row(after, "Safety week").performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        ListView comments = detail.findViewById(R.id.lv_messages);
        // The published broadcast opens with its two stored comments.
        waitUntil(() -> comments.getAdapter().getCount() == 2);
        row(comments, "Noted for our team");
        ((EditText) detail.findViewById(R.id.et_msg)).setText("Extra vests arrive Monday");
        detail.findViewById(R.id.iv_send).performClick();
        waitUntil(() -> TrackServer.store().find("broadcast_messages", "data", "Extra vests arrive Monday") != null);
        // The comment is stored under broadcastId bc1, the id of the opened broadcast.
        assertEquals("bc1", TrackServer.store().find("broadcast_messages", "data", "Extra vests arrive Monday").get("broadcastId").getAsString());
        // a picture, cropped and captioned, goes to S3 and comes back as the link that serves it
        shadowOf(base.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.iv_camera).performClick();
        java.io.File photo = new java.io.File(base.getCacheDir(), "vests.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // As in the chat test, the cropper result carries a real PNG; a caption dialog follows,
        // and its text is stored as the comment's title.
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().putExtra(com.cropper.CropImage.EXTRA_OUTPUT, android.net.Uri.fromFile(photo)));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_list_data)).setText("Sizes");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add).performClick();
        waitUntil(() -> TrackServer.store().find("broadcast_messages", "title", "Sizes") != null);
        // the dialog polls every five seconds for newer comments: none comes twice
        long polled = android.os.SystemClock.uptimeMillis() + 11000;
        waitUntil(() -> android.os.SystemClock.uptimeMillis() > polled);
        assertEquals(4, comments.getAdapter().getCount());
        // Row 3 is the picture comment; its data is the link, which must download to a decodable
        // bitmap.
        String link = ((com.cyrobex.track.model.BroadcastDetail) comments.getAdapter().getItem(3)).getData();
        assertTrue(android.graphics.BitmapFactory.decodeStream(new java.net.URL(link).openStream()) != null);
        // comments written offline are all stored once the network is back, though a poll got
        // through while their resends failed
        sendOffline(base, detail, "Vests for drivers too", "Helmets next week",
                () -> ((com.cyrobex.track.dialog.BroadcastDetailDialog) detail).onResponse(new com.google.gson.Gson().fromJson("{\"s\":true}", com.cyrobex.track.response.BroadCastDetailResponse.class), null, 1));
        waitUntil(() -> TrackServer.store().find("broadcast_messages", "data", "Helmets next week") != null);
        waitUntil(() -> TrackServer.store().find("broadcast_messages", "data", "Vests for drivers too") != null);
        detail.findViewById(R.id.iv_dismiss).performClick();

        // delete, confirmed
        row(after, "Holiday schedule").findViewById(R.id.iv_delete).performClick();
        confirm(base);
        waitUntil(() -> TrackServer.store().find("broadcasts", "id", "bc2") == null);
        waitUntil(() -> after.getAdapter().getCount() == 3);
        assertFalse(joined(after).contains("Holiday schedule"));
    }

    @Test
    public void notificationGroupsCreateUpdateAndDelete() {
        BaseActivity base = loginAs("admin", "admin123");
        Fragment groups = open(base, ChannelType.employee_notification_group);
        ListView list = groups.getView().findViewById(R.id.list_view);
        // Three notification groups are stored before the test starts.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        row(list, "Depot managers");

        // create: a title and at least one valid audience are required
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // Validation order: the missing title is reported first, then the lack of any audience.
        create.findViewById(R.id.iv_done).performClick();
        assertEquals(text(base, R.string.rp_title_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_title)).setText("Yard team");
        create.findViewById(R.id.iv_done).performClick();
        assertEquals(text(base, R.string.add_at_least_one_audience), ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.iv_add_audience).performClick();
        Dialog audience = ShadowDialog.getLatestDialog();
        ((EditText) audience.findViewById(R.id.et_type)).setText("not-an-email");
        audience.findViewById(R.id.ll_add).performClick();
        assertEquals(text(base, R.string.valid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) audience.findViewById(R.id.et_type)).setText("yard@example.com");
        audience.findViewById(R.id.ll_add).performClick();
        assertTrue(joined(create.findViewById(R.id.ll_audience)).contains("yard@example.com"));
        create.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> TrackServer.store().find("notification_groups", "title", "Yard team") != null);
        JsonObject saved = TrackServer.store().find("notification_groups", "title", "Yard team");
        // The group is saved with type email and the added address as its first audience entry.
        assertEquals("email", saved.get("type").getAsString());
        assertEquals("yard@example.com", saved.getAsJsonArray("audience").get(0).getAsString());
        ListView fresh = current(base).getView().findViewById(R.id.list_view);
        waitUntil(() -> fresh.getAdapter().getCount() == 4);
        row(fresh, "Yard team");

        // update: the group opens filled in and its new title is saved
        row(fresh, "Night shift").findViewById(R.id.iv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText title = edit.findViewById(R.id.et_title);
        // The edit dialog fills in after loading; waiting for the title shows the group has
        // loaded, and its audience includes an entry containing 5550112.
        waitUntil(() -> "Night shift".equals(title.getText().toString()));
        assertTrue(joined(edit.findViewById(R.id.ll_audience)).contains("5550112"));
        title.setText("Night crew");
        edit.findViewById(R.id.iv_done).performClick();
        waitUntil(() -> "Night crew".equals(TrackServer.store().find("notification_groups", "id", "ng2").get("title").getAsString()));
        // After the rename the stored group ng2 still has three audience entries.
        assertEquals(3, TrackServer.store().find("notification_groups", "id", "ng2").getAsJsonArray("audience").size());
        waitUntil(() -> texts(fresh).contains("Night crew"));

        // delete, confirmed
        row(fresh, "Finance").findViewById(R.id.iv_delete).performClick();
        confirm(base);
        waitUntil(() -> TrackServer.store().find("notification_groups", "id", "ng3") == null);
        waitUntil(() -> fresh.getAdapter().getCount() == 3);
    }

    @Test
    public void usersAddEditAndResetPassword() {
        // Before login, u2 gets a thumb path, so that user's row will load a photo.
        JsonObject photo = new JsonObject();
        photo.addProperty("thumb", "{base}/files/person.png");
        TrackServer.store().update("users", "u2", photo);
        BaseActivity base = loginAs("admin", "admin123");
        Fragment users = open(base, ChannelType.admin);
        ListView list = users.getView().findViewById(R.id.lv_user);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(texts(row(list, "Ravi Kumar (Driver)")).contains("driver@example.com"));
        // Ravi's row, showing his photo, reused for Asha who has none, no longer shows it
        waitUntil(() -> list.getChildCount() == 3);
        View raviRow = null;
        int asha = -1;
        for (int i = 0; i < 3; i++) {
            raviRow = texts(list.getChildAt(i)).contains("Ravi Kumar (Driver)") ? list.getChildAt(i) : raviRow;
            asha = texts(list.getChildAt(i)).contains("Asha Admin (Administrator)") ? i : asha;
        }
        android.widget.ImageView image = raviRow.findViewById(R.id.iv_add_user_img);
        // The image's drawable becomes a PicassoDrawable once the photo has been set.
        waitUntil(() -> "PicassoDrawable".equals(image.getDrawable().getClass().getSimpleName()));
        // Binding the administrator's position into the driver's recycled view must replace that
        // drawable, so a user without a photo never shows the previous user's one.
        list.getAdapter().getView(asha, raviRow, list);
        assertFalse("PicassoDrawable".equals(image.getDrawable().getClass().getSimpleName()));

        // add: the email is looked up first, then the new user's name, role and password are asked
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText email = add.findViewById(R.id.et_email);
        email.setText("nope");
        add.findViewById(R.id.tv_create).performClick();
        // A value that is neither an email nor a mobile number is refused.
        assertEquals(text(base, R.string.valid_email_or_mobile), ShadowToast.getTextOfLatestToast());
        email.setText("nina@example.com");
        add.findViewById(R.id.tv_create).performClick();
        Spinner role = add.findViewById(R.id.spinner_role);
        // A valid address is looked up first; the role spinner then fills with four entries.
        waitUntil(() -> role.getAdapter() != null && role.getAdapter().getCount() == 4);
        ((EditText) add.findViewById(R.id.et_first_name)).setText("Nina");
        ((EditText) add.findViewById(R.id.et_last_name)).setText("Rao");
        ((EditText) add.findViewById(R.id.et_pass)).setText("nina123");
        add.findViewById(R.id.tv_create).performClick();
        // With names and password filled but no role chosen, the valid_role toast is shown.
        assertEquals(text(base, R.string.valid_role), ShadowToast.getTextOfLatestToast());
        // Position 2 is stored as role id r2, shown in the list as "(Driver)".
        role.setSelection(2);
        idle();
        add.findViewById(R.id.tv_create).performClick();
        waitUntil(() -> TrackServer.store().find("users", "email", "nina@example.com") != null);
        JsonObject added = TrackServer.store().find("users", "email", "nina@example.com");
        assertEquals("Nina", added.get("firstName").getAsString());
        assertEquals("r2", added.get("roleId").getAsString());
        waitUntil(() -> !add.isShowing());
        ListView fresh = current(base).getView().findViewById(R.id.lv_user);
        waitUntil(() -> fresh.getAdapter().getCount() == 4);
        // A user who has never logged in shows the last_login text followed by " Never".
        assertTrue(texts(row(fresh, "Nina Rao (Driver)")).contains(text(base, R.string.last_login) + " Never"));

        // edit: Ravi opens with his role chosen and gets another one, and a geofence
        row(fresh, "Ravi Kumar (Driver)").performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        Spinner editRole = edit.findViewById(R.id.spinner_role);
        // The edit dialog preselects position 2, the user's stored r2.
        waitUntil(() -> editRole.getAdapter() != null && editRole.getSelectedItemPosition() == 2);
        // Position 3 (r3) makes the geofence target row visible.
        editRole.setSelection(3);
        idle();
        waitUntil(() -> edit.findViewById(R.id.rl_geo_target).getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.iv_add_geo_target).performClick();
        Dialog geo = ShadowDialog.getLatestDialog();
        // Picks Depot Yard in the asset list and applies the choice with tv_selected.
        row(geo.findViewById(R.id.lv_asset), "Depot Yard").findViewById(R.id.ll_item_parent).performClick();
        geo.findViewById(R.id.tv_selected).performClick();
        edit.findViewById(R.id.tv_create).performClick();
        // The saved role r3 is shown in the list as "(Field staff)".
        waitUntil(() -> "r3".equals(TrackServer.store().find("users", "id", "u2").get("roleId").getAsString()));
        waitUntil(() -> !edit.isShowing());
        ListView afterEdit = current(base).getView().findViewById(R.id.lv_user);
        waitUntil(() -> afterEdit.getAdapter().getCount() == 4);

        // reopened, Ravi holds that geofence
        row(afterEdit, "Ravi Kumar (Field staff)").performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        View geos = again.findViewById(R.id.ll_geo_share_details);
        // Reopened, the geofence section lists exactly Depot Yard.
        waitUntil(() -> texts(geos).equals(java.util.Collections.singletonList("Depot Yard")));
        again.dismiss();

        // reset password, from the same dialog: too short first, then a new one
        row(afterEdit, "Maya Singh (Field staff)").performClick();
        Dialog maya = ShadowDialog.getLatestDialog();
        maya.findViewById(R.id.tv_reset_password).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.et_new_pass)).setText("abc");
        reset.findViewById(R.id.btn_update).performClick();
        // A three-character password is refused with the more_ch toast.
        assertEquals(text(base, R.string.more_ch), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.et_new_pass)).setText("maya456");
        ((EditText) reset.findViewById(R.id.et_repeat_pass)).setText("maya456");
        reset.findViewById(R.id.btn_update).performClick();
        // The new password is stored for u3 and the reset dialog closes.
        waitUntil(() -> "maya456".equals(TrackServer.store().find("users", "id", "u3").get("password").getAsString()));
        waitUntil(() -> !reset.isShowing());

        // Maya, already a user, found by her email and added again: her one record is kept, with her password
        base.findViewById(R.id.iv_header_add).performClick();
        Dialog addMaya = ShadowDialog.getLatestDialog();
        ((EditText) addMaya.findViewById(R.id.et_email)).setText("maya@example.com");
        addMaya.findViewById(R.id.tv_create).performClick();
        Spinner mayaRole = addMaya.findViewById(R.id.spinner_role);
        waitUntil(() -> mayaRole.getAdapter() != null && mayaRole.getAdapter().getCount() == 4);
        mayaRole.setSelection(2);
        idle();
        addMaya.findViewById(R.id.tv_create).performClick();
        waitUntil(() -> !addMaya.isShowing());
        // Adding an existing address leaves four users (three stored before the test plus the one
        // added above) and keeps u3's password from the reset.
        assertEquals(4, TrackServer.store().list("users").size());
        assertEquals("maya456", TrackServer.store().find("users", "id", "u3").get("password").getAsString());

        // Nina, made here, is one to chat with
        open(base, ChannelType.employee_message).getView().findViewById(R.id.fab_chat).performClick();
        ListView chatUsers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_messages);
        // The chat users dialog now lists four users, including the one added here.
        waitUntil(() -> chatUsers.getAdapter().getCount() == 4);
        row(chatUsers, "Nina Rao");
        ShadowDialog.getLatestDialog().dismiss();

        // Nina, added in this account, logs in to it after the admin logs out
        open(base, ChannelType.logout);
        // Logging out needs the confirm; next(base) then yields the LoginActivity.
        confirm(base);
        LoginActivity login = next(base);
        ((EditText) login.findViewById(R.id.email)).setText("nina@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("nina123");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_tnc)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        BaseActivity nina = next(login);
        // The new user logs in with the password set at creation and belongs to customer c1, the
        // account the admin added them to.
        assertEquals("Nina", ((com.cyrobex.track.commons.TrackApplication) nina.getApplication()).getCurrentUser().getFirstName());
        assertEquals("c1", ((com.cyrobex.track.commons.TrackApplication) nina.getApplication()).getCurrentUser().getCustomerId());
    }

    /**
     * Builds the data map of an alarm push for the given customer id; its title, message and the
     * two button texts are what the alert screen is checked for.
     */
    private static Map<String, String> alarm(String customerId) {
        Map<String, String> data = new HashMap<>();
        data.put("trk-alarm", "true");
        data.put("trk-alarm-title", "Parking alert");
        data.put("trk-alarm-message", "Truck 12 moved while parked");
        data.put("trk-alarm-data", "a1");
        data.put("trk-alarm-txt-clr", "#FFFFFF");
        data.put("trk-alarm-btn-clr", "#000000");
        data.put("trk-alarm-btn-bck", "#FFC107");
        data.put("trk-cust-id", customerId);
        data.put("t-a-o-t", "Settings");
        data.put("t-c-t", "Dismiss");
        return data;
    }

    @Test
    public void pushesOpenTheParkingAlertOrGoToTheSdk() {
        BaseActivity base = loginAs("admin", "admin123");
        Application application = base.getApplication();
        // The service is created directly, and pushes are delivered by calling onMessageReceived
        // with a built RemoteMessage.
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();

        // an alarm for one of the user's accounts opens the parking alert with its texts
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(alarm("c2")).build());
        // For c2, one of the admin's accounts, the alarm starts ParkingAlertActivity; the started
        // intent is then used to build that activity and read its texts.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(ParkingAlertActivity.class.getName(), started.getComponent().getClassName());
        ParkingAlertActivity alert = Robolectric.buildActivity(ParkingAlertActivity.class, started).setup().get();
        assertTrue(texts(alert).containsAll(Arrays.asList("Parking alert", "Truck 12 moved while parked", "Dismiss", "Settings")));

        // an alarm for another customer is dropped
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(alarm("c9")).build());
        // For c9 no activity is started.
        assertNull(shadowOf(application).getNextStartedActivity());

        // any other push goes to the SDK, which shows its in-app message over the main screen
        Map<String, String> push = new HashMap<>();
        push.put(Push.ID, "p1");
        push.put(Push.TITLE, "New route assigned");
        push.put(Push.MESSAGE, "Open the app to see today's stops");
        // IN_APP set to true makes the push show a PushDialog over the current screen, with the
        // title, message and cancel label given here.
        push.put(Push.IN_APP, "true");
        push.put(Push.IN_APP_TEXT_COLOR, "#212121");
        push.put(Push.IN_APP_BACK_COLOR, "#FFFFFF");
        push.put(Push.IN_APP_BUTTON_CANCEL, "Later");
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(push).build());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PushDialog);
        Dialog inApp = ShadowDialog.getLatestDialog();
        assertTrue(texts(inApp.getWindow().getDecorView()).containsAll(Arrays.asList("New route assigned", "Open the app to see today's stops")));
        find(inApp.getWindow().getDecorView(), "Later").performClick();
        // The "Later" button closes the dialog.
        assertFalse(inApp.isShowing());

        // one without the in-app flag is only a notification; one with a deep link opens the channel it names
        push.remove(Push.IN_APP);
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(push).build());
        // With IN_APP removed no dialog is awaited; the wait counts the application's sent
        // broadcast intents until there are two.
        waitUntil(() -> shadowOf(application).getBroadcastIntents().size() == 2);
        push.put(Push.IN_APP, "true");
        push.put(Push.IN_APP_BUTTON_GO, "Open");
        // ACTION "d" with ACTION_EXT "alerts", plus a go button labelled "Open"; the wait needs a
        // PushDialog other than the first one.
        push.put(Push.ACTION, "d");
        push.put(Push.ACTION_EXT, "alerts");
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(push).build());
        waitUntil(() -> ShadowDialog.getLatestDialog() != inApp && ShadowDialog.getLatestDialog() instanceof PushDialog);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Open").performClick();
        idle();
        // Pressing "Open" puts AlertsFragment into the main screen's container.
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.cyrobex.track.fragment.asset.AlertsFragment);

        // a launch push ('l') starts the app, which opens the channel that mx-ext names
        Intent launchPush = new Intent(application, com.taldator.sdk.TaldatorPushActivity.class);
        launchPush.putExtra(Push.ID, "p2");
        launchPush.putExtra(Push.ACTION, "l");
        launchPush.putExtra(Push.ACTION_EXT, "alerts");
        Intent start = shadowOf(Robolectric.buildActivity(com.taldator.sdk.TaldatorPushActivity.class, launchPush).setup().get()).getNextStartedActivity();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        // Runs the main looper past ANIMATION_DELAY plus 100 ms so the splash's delay has elapsed
        // and it moves on.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(StartActivity.ANIMATION_DELAY + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        BaseActivity opened = next(splash);
        // The opened main screen shows AlertsFragment, the channel named by ACTION_EXT.
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.cyrobex.track.fragment.asset.AlertsFragment);
    }

    @Test
    public void newTokenIsSentUntilOneSendSucceeds() {
        loginAs("admin", "admin123");
        Context context = RuntimeEnvironment.getApplication();
        // the messaging library hands a new token to the push service
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        service.onNewToken("tok-1");
        // The first token is stored as pushToken on u1, the logged-in admin.
        waitUntil(() -> TrackServer.store().find("users", "id", "u1").has("pushToken"));
        assertEquals("tok-1", TrackServer.store().find("users", "id", "u1").get("pushToken").getAsString());
        SharedPreferences pref = context.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
        // Once that send has succeeded, the TOKEN_UPDATE_DISABLE flag in TlpLocalPref becomes
        // true.
        waitUntil(() -> pref.getBoolean(PushNotificationTokenRefresher.TOKEN_UPDATE_DISABLE, false));

        // a later token is kept for the next login but, once one send succeeded, not sent again
        service.onNewToken("tok-2");
        // A later token is saved in the preferences under the PUSH key, yet after idle() the
        // stored token is still tok-1.
        assertEquals("tok-2", pref.getString(PushNotificationTokenRefresher.PUSH, null));
        idle();
        assertEquals("tok-1", TrackServer.store().find("users", "id", "u1").get("pushToken").getAsString());
    }
}
