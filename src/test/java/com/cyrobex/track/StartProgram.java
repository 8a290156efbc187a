package com.cyrobex.track;

import android.app.Activity;

import com.cyrobex.track.dialog.MultiUserDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the server stand-in, runs StartActivity and follows the
 * screens it opens, printing each activity and the texts it shows. -Dusername/-Dpassword log in.
 */
public class StartProgram extends TrackTestBase {

    @Test
    public void run() {
        Activity activity = launch(System.getProperty("username"), System.getProperty("password"));
        print(activity);
        for (int i = 0; i < 3; i++) {
            try {
                activity = next(activity);
            } catch (AssertionError noneStarted) {
                // a user with several accounts is shown the account chooser: the first is taken
                if (!(ShadowDialog.getLatestDialog() instanceof MultiUserDialog)) {
                    break;
                }
                System.out.println("== " + MultiUserDialog.class.getSimpleName());
                for (String text : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
                    System.out.println("   " + text);
                }
                chooseAccount(0);
                activity = next(activity);
            }
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
    }
}
