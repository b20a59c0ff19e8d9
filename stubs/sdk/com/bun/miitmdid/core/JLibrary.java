package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA OAID SDK (served by no registry), for a phone without the OAID service.
 * The real entry loads the SDK's native library; here there is nothing to load.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
