// Stand-in for com.crashlytics.android.answers.Answers (not served here): a Fabric kit that does nothing but start.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/** Analytics kit; the app only starts it. */
public class Answers extends Kit {
}
