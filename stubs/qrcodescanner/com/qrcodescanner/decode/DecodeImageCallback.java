// Stand-in for the QR scanner library's com.qrcodescanner.decode.DecodeImageCallback (not served here).
package com.qrcodescanner.decode;

import com.google.zxing.Result;

/** Outcome of decoding a QR code from an image file; called on the main thread. */
public interface DecodeImageCallback {
    void decodeSucceed(Result result);

    /** type is {@link DecodeImageThread#FAIL_READ} or {@link DecodeImageThread#FAIL_DECODE}. */
    void decodeFail(int type, String reason);
}
