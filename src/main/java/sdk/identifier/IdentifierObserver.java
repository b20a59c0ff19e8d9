/*
 * Forwards content changes to an IdentifierCallback, tagged with the identifier id and the storage
 * key name given at construction, and logs an error when no callback is set. The super constructor
 * gets a null Handler, so onChange runs on whatever thread delivers the notification.
 */
package sdk.identifier;

import android.database.ContentObserver;
import android.util.Log;

/**
 * Identifier变化观察者
 */
public class IdentifierObserver extends ContentObserver {
    /**
     * 日志标识
     */
    public static final String LOG_TAG = "VMS_IDLG_SDK_Observer";
    public IdentifierCallback client;
    public int identifierId;
    public String identifierName;

    public IdentifierObserver(IdentifierCallback callback, int identifierId, String storageKeyName) {
        super(null);
        this.client = callback;
        this.identifierId = identifierId;
        this.identifierName = storageKeyName;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (client != null) {
            client.onIdentifierChange(identifierId, identifierName);
        } else {
            Log.e(LOG_TAG, "mIdentifierIdClient is null");
        }
    }
}
