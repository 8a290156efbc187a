package com.taldator.utils;

import com.taldator.response.TaldaTorError;

/**
 * Single-method callback that delivers a result object together with a TaldaTorError.
 */
public interface TaldaTorCallBack {
	public void onResult(Object obj,TaldaTorError l);
}
