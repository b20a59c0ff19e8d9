package app.core;

import android.content.Context;

import com.bun.miitmdid.core.ErrorCode;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IIdentifierListener;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Asks the phone's OAID service through the MSA SDK. oaidPending stays true until it answers.
 */
public class OaidHelper implements IIdentifierListener {
    public static volatile String oaid = "";
    public static volatile boolean oaidPending = false;

    public void requestOaid(Context context) {
        oaidPending = true;
        int code = MdidSdkHelper.InitSdk(context, true, this);
        // 0 and RESULT_DELAY answer through OnSupport; any other code is the device's refusal.
        if (code != 0 && code != ErrorCode.INIT_ERROR_RESULT_DELAY) {
            Logger.logInfo("OAID不可用:" + code);
            oaidPending = false;
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (isSupport && supplier != null) {
            oaid = supplier.getOAID();
        }
        oaidPending = false;
    }
}
