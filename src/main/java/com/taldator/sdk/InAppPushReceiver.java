/*
 * Callback that receives an in-app push payload as string pairs.
 */
package com.taldator.sdk;

import java.util.Map;

public interface InAppPushReceiver {
	void onMessageReceive(Map<String, String> bundle);

}
