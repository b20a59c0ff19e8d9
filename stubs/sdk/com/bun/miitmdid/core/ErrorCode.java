package com.bun.miitmdid.core;

/**
 * Stand-in for the MSA OAID SDK (served by no registry): the answers of MdidSdkHelper.InitSdk.
 */
public class ErrorCode {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_RESULT_DELAY = 1008614;
}
