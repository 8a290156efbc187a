package com.cyrobex.track;

import android.app.Activity;

import org.junit.Test;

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
                break;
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
