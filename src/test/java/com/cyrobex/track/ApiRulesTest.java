/*
 * Calls the API layer directly and checks the parsed replies, then tests Utils.handleResponse, the
 * locale lookup and the login-name validator. Recorder is the callback passed to each call:
 * onResponse stores the reply and error and sets done, which Recorder.await polls, so every call
 * is awaited before its result is read. configAndLoginComeBackParsed stores the fetched config on
 * the application, and placeListCreateAndDeleteRoundTrip reads the place endpoints from the
 * config's URL map after logging in.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.PlaceCreateRequest;
import com.cyrobex.track.request.LoginRequest;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import trackserver.TrackServer;

/**
 * The API layer against the server stand-in, and the rules every screen's reply goes through.
 */
public class ApiRulesTest extends TrackTestBase {

    /** Records what the API layer hands back. */
    static class Recorder implements APICallBack {
        GenericResponse response;
        APIError error;
        /**
         * done is set only by onResponse; loggedOut and timedOut record the other two outcomes
         * Utils.handleResponse can report.
         */
        boolean done, loggedOut, timedOut;

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public Object getEntity(int requestCode) {
            return null;
        }

        @Override
        public void onResponse(GenericResponse response, APIError error, int requestCode) {
            this.response = response;
            this.error = error;
            done = true;
        }

        @Override
        public void onRequestTimeOut() {
            timedOut = true;
        }

        @Override
        public void onNetworkErrorClose() {
        }

        @Override
        public boolean isAvailable() {
            // Always reporting available means the API layer treats this caller as able to take
            // every reply.
            return true;
        }

        @Override
        public void onLogOut(int requestCode) {
            loggedOut = true;
        }

        @Override
        public void process(int requestCode) {
        }

        /**
         * Returns only after onResponse has run; a timeout or log out sets its own flag but not
         * done.
         */
        Recorder await() {
            waitUntil(() -> done);
            return this;
        }
    }

    private static LoginRequest login(String username, String password) {
        LoginRequest request = new LoginRequest();
        request.setUsername(username);
        request.setPassword(password);
        // Terms are accepted so that only the password decides whether the login succeeds.
        request.setTermCondition(true);
        return request;
    }

    @Test
    public void configAndLoginComeBackParsed() {
        TrackApplication app = (TrackApplication) RuntimeEnvironment.getApplication();
        Recorder config = new Recorder();
        // init fetches the config; before any login it reports not logged in and already holds the
        // place URLs.
        TrackAPIManager.getInstance().init(config);
        config.await();
        assertTrue(config.response instanceof ConfigResponse);
        assertFalse(((ConfigResponse) config.response).isLoggedIn());
        assertNotNull(((ConfigResponse) config.response).getUrls().get("place/list"));
        app.setConfig((ConfigResponse) config.response);

        Recorder wrong = new Recorder();
        TrackAPIManager.getInstance().login(wrong, login("admin@example.com", "nope"), null);
        wrong.await();
        assertFalse(wrong.response.isS());
        assertTrue(Utils.isNotEmpty(wrong.response.getMsg()));
        // handleResponse returns false for a reply whose s is false.
        assertFalse(Utils.handleResponse(wrong, wrong.error, wrong.response, null, 0));

        Recorder right = new Recorder();
        TrackAPIManager.getInstance().login(right, login("admin@example.com", "admin123"), null);
        right.await();
        assertNull(right.error);
        assertTrue(right.response instanceof CustomerResponse);
        assertTrue(right.response.isS());
    }

    @Test
    public void placeListCreateAndDeleteRoundTrip() {
        BaseActivity base = loginAs("admin", "admin123");
        TrackApplication app = (TrackApplication) base.getApplication();
        int seeded = TrackServer.store().list("places").size();

        Recorder list = new Recorder();
        TrackAPIManager.getInstance().placeList(list, app.getConfig().getUrls().get("place/list"), app.getCurrentUser(), 0, 20, false, null, 0);
        list.await();
        // The reply holds exactly the places already in the store.
        assertEquals(seeded, ((PlacesResponse) list.response).getData().size());

        PlaceCreateRequest place = new PlaceCreateRequest();
        place.setTitle("Depot 9");
        Recorder create = new Recorder();
        TrackAPIManager.getInstance().placeCreate(create, place, app.getConfig().getUrls().get("place/create"), app.getCurrentUser(), 0);
        create.await();
        assertTrue(create.response.isS());
        assertEquals(seeded + 1, TrackServer.store().list("places").size());

        // Deleting the first stored place brings the count back to what it was before the create.
        String id = TrackServer.store().list("places").get(0).get("id").getAsString();
        Recorder delete = new Recorder();
        TrackAPIManager.getInstance().placeDelete(delete, app.getConfig().getUrls().get("place/delete"), app.getCurrentUser(), id, 0);
        delete.await();
        assertEquals(seeded, TrackServer.store().list("places").size());
    }

    @Test
    public void handleResponseBranches() {
        Gson gson = new Gson();
        Recorder cb = new Recorder();
        assertTrue(Utils.handleResponse(cb, null, gson.fromJson("{\"s\":true}", GenericResponse.class), null, 0));

        // A failed reply returns false and shows its msg as a toast.
        assertFalse(Utils.handleResponse(cb, null, gson.fromJson("{\"s\":false,\"msg\":\"Not allowed\"}", GenericResponse.class), null, 0));
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast());

        // A TIME_OUT error with no reply returns false and calls onRequestTimeOut.
        assertFalse(Utils.handleResponse(cb, new APIError(APIError.ErrorType.TIME_OUT), null, null, 0));
        assertTrue(cb.timedOut);

        // A LOGGED_OUT error calls onLogOut even though the reply also carries rc 500.
        assertFalse(Utils.handleResponse(cb, new APIError(APIError.ErrorType.LOGGED_OUT), gson.fromJson("{\"s\":false,\"rc\":500}", GenericResponse.class), null, 0));
        assertTrue(cb.loggedOut);
    }

    @Test
    public void localeValueFallsBackToTheDefault() {
        TrackApplication app = (TrackApplication) RuntimeEnvironment.getApplication();
        Map<String, String> locale = new HashMap<>();
        locale.put("Settings", "Reglages");
        app.setLocale(locale);
        assertEquals("Reglages", Utils.getLocaleValue(app, "Settings"));
        // A key missing from the supplied map yields the default text, here "Logout".
        assertEquals("Logout", Utils.getLocaleValue(app, "Logout"));
    }

    @Test
    public void loginNameIsAnEmailOrAMobile() {
        EmailOrMobileValidator validator = new EmailOrMobileValidator();
        assertTrue(validator.validate("admin@example.com"));
        assertTrue(validator.validate("+919876543210"));
        assertFalse(validator.validate("admin"));
        // A bare name and a five-digit number are both refused; a mobile with a leading "+" and
        // country code passes.
        assertFalse(validator.validate("12345"));
    }
}
