package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IIdentifierListener;

/**
 * Stand-in for the MSA OAID SDK (served by no registry) on a phone without the OAID service: it
 * answers that the device is not supported, and the listener is never called.
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isGetOaid, IIdentifierListener listener) {
        return ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
