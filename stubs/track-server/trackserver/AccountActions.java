package trackserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Part of the server stand-in (stubs/track-server): the start and account routes whose replies are
 * computed (custom actions named in data/routes-account.json and routes-*.json): the session
 * user's accounts, app settings kept under the user's appSettings, the password change and the
 * admin's reset of a user's password, the account settings' time zone, the forgotten-password
 * flow with its one-time code, and the login's captcha after repeated wrong passwords.
 */
final class AccountActions {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Pending password resets: {id (transaction id), userId, otp, verified}. */
    private static final String RESETS = "password_resets";
    private static final int OTP_LENGTH = 6;
    /** Wrong passwords per user so far: {id (user id), failed}. */
    private static final String LOGIN_FAILS = "login_fails";
    /** Wrong passwords for one user after which the login asks for a captcha. */
    private static final int LOGIN_TRIES = 3;

    private AccountActions() {
    }

    /**
     * account/list: the session user's accounts as list rows (id, title, created as a date text,
     * trackers); a tlp-cid naming none of them is refused.
     */
    static JsonObject accounts(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject user = TrackServer.store().find("users", "id", req.userId);
        JsonArray accounts = user != null && user.has("accounts") ? user.getAsJsonArray("accounts") : new JsonArray();
        String cid = req.headers.get("tlp-cid");
        boolean known = cid == null;
        JsonArray rows = new JsonArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            String id = Store.text(a.get("customerId"));
            known |= id != null && id.equalsIgnoreCase(cid);
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.add("title", a.get("title"));
            if (a.has("created")) {
                row.addProperty("created", day.format(new Date(a.get("created").getAsLong())));
            }
            row.add("trackers", a.get("trackers"));
            rows.add(row);
        }
        if (!known) {
            return TrackServer.fail(403, "Unknown account: " + cid);
        }
        return TrackServer.whole(rows);
    }

    /**
     * user/add and user/update: saves the user, who then holds the permissions and channels of its
     * role; a user added belongs to the account it was added in (tlp-cid, else the admin's first).
     * A user/add that names a user found by user/find (its id) updates that user instead.
     */
    static JsonObject saveUser(TrackServer server, TrackServer.Req req, JsonObject route) {
        boolean found = !route.has("id") && req.param("id") != null && server.store().find("users", "id", req.param("id")) != null;
        JsonObject r = server.write(req, route, route.has("id") || found ? "update" : "create");
        JsonObject user = server.store().find("users", "id", Store.text(r.get("d")));
        JsonObject role = user == null ? null : server.store().find("user_roles", "id", Store.text(user.get("roleId")));
        JsonObject granted = new JsonObject();
        if (role != null) {
            granted.add("permissions", role.get("permissions"));
            granted.add("channelTypes", role.get("channelTypes"));
        }
        JsonObject admin = server.store().find("users", "id", req.userId);
        if (!route.has("id") && !found && admin != null && admin.has("accounts")) {
            String cid = req.headers.get("tlp-cid");
            JsonArray in = new JsonArray();
            for (JsonElement a : admin.getAsJsonArray("accounts")) {
                if (in.size() == 0 && (cid == null || cid.equalsIgnoreCase(Store.text(a.getAsJsonObject().get("customerId"))))) {
                    in.add(a);
                }
            }
            granted.add("accounts", in);
        }
        if (user != null) {
            server.store().update("users", Store.text(user.get("id")), granted);
        }
        return r;
    }

    /**
     * user/list: the users, each with the title of its role (roleId) from the roles and the names
     * of its assets and geofences.
     */
    static JsonObject users(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.list(req, route);
        for (JsonElement e : r.getAsJsonArray("data")) {
            JsonObject role = server.store().find("user_roles", "id", Store.text(e.getAsJsonObject().get("roleId")));
            if (role != null) {
                e.getAsJsonObject().add("role", role.get("title"));
            }
            names(server.store(), e.getAsJsonObject());
        }
        return r;
    }

    /** user/find: the user of that email (none is a good reply too), with the names of its assets and geofences. */
    static JsonObject user(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject r = server.get(req, route);
        if (r.has("id")) {
            names(server.store(), r);
        }
        return r;
    }

    /** Gives the user its assets (assetIds) and geofences (geoFenceIds) as maps of id to title. */
    private static void names(Store store, JsonObject user) {
        String[][] kinds = {{"assetIds", "assets", "assets"}, {"geoFenceIds", "geofences", "geoTargets"}};
        for (String[] kind : kinds) {
            JsonObject named = new JsonObject();
            for (JsonElement id : user.has(kind[0]) && user.get(kind[0]).isJsonArray() ? user.getAsJsonArray(kind[0]) : new JsonArray()) {
                JsonObject item = store.find(kind[1], "id", Store.text(id));
                if (item != null) {
                    named.add(Store.text(id), item.get("title"));
                }
            }
            user.add(kind[2], named);
        }
    }

    /**
     * update_settings: the posted keys are stored in the user's appSettings (starting from the
     * customer's): push/emp_push switch fleetPush/employeePush, a push item or "sound" its enable,
     * a ringtone key its entry's value, any other key the field of that name. Answers the customer.
     */
    static JsonObject updateSettings(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = TrackServer.store();
        JsonObject user = store.find("users", "id", req.userId);
        JsonObject settings = user.has("appSettings") ? user.getAsJsonObject("appSettings")
                : store.doc("customer").getAsJsonObject("appSettings").deepCopy();
        JsonObject posted = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : posted.entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            if (key.equals("push") || key.equals("emp_push")) {
                settings.add(key.equals("push") ? "fleetPush" : "employeePush", value);
            } else if (settings.has(key) && settings.get(key).isJsonObject()) {
                settings.getAsJsonObject(key).add("enable", value);
            } else if (item(settings, "fleetPushSettings", key) != null) {
                item(settings, "fleetPushSettings", key).add("enable", value);
            } else if (item(settings, "empPushSettings", key) != null) {
                item(settings, "empPushSettings", key).add("enable", value);
            } else {
                boolean tone = false;
                for (JsonElement r : settings.has("ringtone") ? settings.getAsJsonArray("ringtone") : new JsonArray()) {
                    if (key.equals(Store.text(r.getAsJsonObject().get("key")))) {
                        r.getAsJsonObject().add("value", value);
                        tone = true;
                    }
                }
                if (!tone || settings.has(key)) {
                    settings.add(key, value);
                }
            }
        }
        // stored as an update of the user that answers the customer, with appSettings alone
        JsonObject fields = new JsonObject();
        fields.add("appSettings", settings);
        req.body = fields;
        JsonObject update = new JsonObject();
        update.addProperty("collection", "users");
        update.addProperty("id", "@session");
        update.addProperty("reply", "customer");
        return server.write(req, update, "update");
    }

    private static JsonObject item(JsonObject settings, String group, String key) {
        JsonElement g = settings.get(group);
        return g != null && g.isJsonObject() && g.getAsJsonObject().has(key) && g.getAsJsonObject().get(key).isJsonObject()
                ? g.getAsJsonObject().getAsJsonObject(key) : null;
    }

    /** update_password: the old password must be the user's; only the new one is stored. */
    static JsonObject updatePassword(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject user = TrackServer.store().find("users", "id", req.userId);
        String newPassword = req.param("newPassword");
        if (!String.valueOf(req.param("oldPassword")).equals(Store.text(user.get("password")))) {
            return TrackServer.fail(400, "The old password is wrong");
        }
        if (newPassword == null || newPassword.length() < 6 || !newPassword.equals(req.param("confirmPassword"))) {
            return TrackServer.fail(400, "The new password must have 6 characters and be repeated");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("password", newPassword);
        TrackServer.store().update("users", req.userId, fields);
        return TrackServer.ok("Password changed");
    }

    /**
     * emp/customer/user/reset/password: the admin sets the password of a login user or of a
     * customer's user (empCustomerUserId names either); only the password is stored.
     */
    static JsonObject resetUserPassword(TrackServer server, TrackServer.Req req, JsonObject route) {
        String id = req.param("empCustomerUserId");
        String password = req.param("password");
        if (password == null || password.length() < 6 || !password.equals(req.param("confirmPassword"))) {
            return TrackServer.fail(400, "The new password must have 6 characters and be repeated");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("password", password);
        if (!TrackServer.store().update("users", id, fields) && !TrackServer.store().update("emp_customer_users", id, fields)) {
            return TrackServer.fail(404, "Not found: " + id);
        }
        return TrackServer.ok("Password changed");
    }

    /**
     * account/setting/update: the posted fields are stored on the session user's account
     * settings; timeZoneId picks the entry of its timeZoneList that the detail shows as timeZone.
     */
    static JsonObject updateAccountSettings(TrackServer server, TrackServer.Req req, JsonObject route) {
        Store store = TrackServer.store();
        JsonObject current = store.find("account_settings", "id", req.userId);
        if (current == null) {
            return TrackServer.fail(404, "Not found: " + req.userId);
        }
        JsonObject fields = req.body != null && req.body.isJsonObject() ? req.body.getAsJsonObject().deepCopy() : new JsonObject();
        JsonElement zone = fields.remove("timeZoneId");
        if (zone != null && current.has("timeZoneList")) {
            for (JsonElement z : current.getAsJsonArray("timeZoneList")) {
                if (Store.text(zone).equals(Store.text(z.getAsJsonObject().get("key")))) {
                    fields.add("timeZone", z);
                }
            }
        }
        store.update("account_settings", req.userId, fields);
        return TrackServer.ok("Updated");
    }

    /**
     * reset/password/verify/email: for a user known by that email (or mobile) a reset begins, its
     * one-time code sent (here: to the server's log); answers loginId, transactionId, otpLength and otpHint.
     */
    static JsonObject verifyEmail(TrackServer server, TrackServer.Req req, JsonObject route) {
        String login = String.valueOf(req.param("email")).trim();
        JsonObject user = TrackServer.store().find("users", "email", login);
        if (user == null) {
            user = TrackServer.store().find("users", "mobile", login);
        }
        if (user == null) {
            return TrackServer.fail(404, "Not found: " + login);
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("id", "tx" + Math.abs(RANDOM.nextLong()));
        reset.addProperty("userId", Store.text(user.get("id")));
        reset.addProperty("loginId", login);
        reset.addProperty("verified", false);
        TrackServer.store().insert(RESETS, reset);
        return sendCode(reset);
    }

    /** reset/password/resend/otp: a new one-time code for the pending reset. */
    static JsonObject resendOtp(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject reset = TrackServer.store().find(RESETS, "id", req.param("transaction_id"));
        return reset == null ? TrackServer.fail(404, "This reset has expired, please start again") : sendCode(reset);
    }

    private static JsonObject sendCode(JsonObject reset) {
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < OTP_LENGTH; i++) {
            otp.append(RANDOM.nextInt(10));
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("otp", otp.toString());
        TrackServer.store().update(RESETS, Store.text(reset.get("id")), fields);
        System.out.println("[track-server] one-time code for " + Store.text(reset.get("loginId")) + ": " + otp);
        JsonObject r = TrackServer.ok("Code sent");
        r.add("loginId", reset.get("loginId"));
        r.add("transactionId", reset.get("id"));
        r.addProperty("otpLength", OTP_LENGTH);
        r.addProperty("otpHint", "Enter the " + OTP_LENGTH + "-digit code sent to " + Store.text(reset.get("loginId")));
        return r;
    }

    /** reset/password/verify/otp: a right code marks the reset verified and answers its transaction id in d. */
    static JsonObject verifyOtp(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject reset = TrackServer.store().find(RESETS, "id", req.param("transaction_id"));
        if (reset == null) {
            return TrackServer.fail(404, "This reset has expired, please start again");
        }
        if (!Store.text(reset.get("otp")).equals(req.param("otp"))) {
            return TrackServer.fail(400, "Wrong code");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("verified", true);
        TrackServer.store().update(RESETS, Store.text(reset.get("id")), fields);
        JsonObject r = TrackServer.ok("Verified");
        r.add("d", reset.get("id"));
        return r;
    }

    /** reset/password: a verified reset's user gets the new password; the reset ends. */
    static JsonObject resetPassword(TrackServer server, TrackServer.Req req, JsonObject route) {
        JsonObject reset = TrackServer.store().find(RESETS, "id", req.param("transactionId"));
        if (reset == null || !reset.get("verified").getAsBoolean()) {
            return TrackServer.fail(400, "This reset has expired, please start again");
        }
        String password = req.param("password");
        if (password == null || password.length() < 6 || !password.equals(req.param("confirmPassword"))) {
            return TrackServer.fail(400, "The new password must have 6 characters and be repeated");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("password", password);
        TrackServer.store().update("users", Store.text(reset.get("userId")), fields);
        TrackServer.store().delete(RESETS, Store.text(reset.get("id")));
        return TrackServer.ok("Your password has been changed. Please log in with the new password.");
    }

    /** captcha/refresh: a new text for the captcha id, answered as a Base64 PNG in d. */
    static JsonObject refreshCaptcha(TrackServer server, TrackServer.Req req, JsonObject route) throws IOException {
        String id = req.param("captcha_id");
        if (id == null || id.isEmpty()) {
            return TrackServer.fail(400, "No captcha");
        }
        JsonObject r = TrackServer.ok(null);
        r.addProperty("d", captcha(id, null));
        return r;
    }

    /**
     * The login's password and captcha check. After LOGIN_TRIES wrong passwords for one user the
     * failed reply carries captchaId and captchaImg, and every later login of that user must send
     * that captcha's text too (captchaId, captchaText); a right login ends it. Null when the login
     * may go on.
     */
    static JsonObject checkLogin(TrackServer.Req req, JsonObject user, boolean rightPassword) throws IOException {
        Store store = TrackServer.store();
        String userId = Store.text(user.get("id"));
        JsonObject tries = store.find(LOGIN_FAILS, "id", userId);
        int failed = tries == null ? 0 : tries.get("failed").getAsInt();
        JsonObject asked = store.find("captchas", "userId", userId);
        boolean captchaRight = asked == null || (Store.text(asked.get("id")).equals(req.param("captchaId"))
                && Store.text(asked.get("text")).equalsIgnoreCase(String.valueOf(req.param("captchaText")).trim()));
        if (rightPassword && captchaRight) {
            store.delete(LOGIN_FAILS, userId);
            store.delete("captchas", asked == null ? null : Store.text(asked.get("id")));
            return null;
        }
        JsonObject count = new JsonObject();
        count.addProperty("id", userId);
        count.addProperty("failed", failed + 1);
        if (!store.update(LOGIN_FAILS, userId, count)) {
            store.insert(LOGIN_FAILS, count);
        }
        JsonObject r = TrackServer.fail(401, captchaRight ? "Wrong password" : "Please enter the text shown in the picture");
        if (failed + 1 >= LOGIN_TRIES) {
            String id = asked != null ? Store.text(asked.get("id")) : "cap" + Math.abs(RANDOM.nextLong());
            r.addProperty("captchaImg", captcha(id, userId));
            r.addProperty("captchaId", id);
        }
        return r;
    }

    /** Gives the captcha id a new text (and the user it stands before); answers its picture as a Base64 PNG. */
    private static String captcha(String id, String userId) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        }
        JsonObject captcha = new JsonObject();
        captcha.addProperty("id", id);
        captcha.addProperty("text", text.toString());
        if (userId != null) {
            captcha.addProperty("userId", userId);
        }
        if (!TrackServer.store().update("captchas", id, captcha)) {
            TrackServer.store().insert("captchas", captcha);
        }
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString(text.toString(), 12, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
