/*
 * Handles the Play install-referrer broadcast: the referrer extra is URL-decoded, stored through
 * LocalePreferences, then URL-encoded again and sent through the SDK. onReceive swallows every
 * exception, so a missing action or referrer ends with nothing done.
 */
package com.taldator.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrobex.track.manager.LocalePreferences;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsReceiver extends BroadcastReceiver {
	
	  private static final String UTF_8 = "UTF-8";
	  private LocalePreferences localePreferences;
	
	/**
	 * Keys and values are URL-decoded; a pair without '=' maps to "", and a repeated key keeps its
	 * last value at its first position, so "a=1&b&a=2" gives {a=2, b=""}. A URL without a query
	 * yields an empty map.
	 */
	public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    String query = url.getQuery();
	    if (query == null) {
	        return query_pairs;
	    }
	    String[] pairs = query.split("&");
	    for (String pair : pairs) {
	        int idx = pair.indexOf("=");
	        query_pairs.put(URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), UTF_8), idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), UTF_8));
	    }
	    return query_pairs;
	}
	
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	  try {
    		  
			
	    	 localePreferences = new LocalePreferences(context);
		    	if (intent != null && intent.getExtras() != null  && !intent.getExtras().containsKey(null)&& intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){
			          String referrer = intent.getStringExtra("referrer");
			          try {
			        	  referrer = URLDecoder.decode(referrer, UTF_8);
			          } catch (UnsupportedEncodingException e) {
			           
			          }
			        if(referrer!=null && !referrer.trim().equals("")){
			        	
			          	 localePreferences.setAndVerifyReferral(referrer);
				    		TaldatorSDK.getInstance(context).sendRefeffer(URLEncoder.encode(referrer, UTF_8));
			          }
		    	}
			} catch (Exception e) {
			}
    }

}
