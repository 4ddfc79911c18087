// Stand-in for the Google Mobile Ads SDK (an ad service: the served 19.0.1 lacks LoadAdError,
// and no served version has both it and the unified native ads the app calls). Only the members
// the app calls. With no ad service to reach, every request ends in "no fill".
package com.google.android.gms.ads;

public final class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
