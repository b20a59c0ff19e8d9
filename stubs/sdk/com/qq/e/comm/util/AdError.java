package com.qq.e.comm.util;

/**
 * Stand-in for the ad SDK (served by no registry): why no ad was shown.
 */
public class AdError {
    public int errorCode;
    public String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
