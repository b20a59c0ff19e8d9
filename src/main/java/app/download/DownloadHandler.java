/*
 * Carries UI work from worker threads to the thread this Handler is bound to. The post, show and
 * hide methods only enqueue messages, and handleMessage then updates one reused ProgressDialog,
 * shows a toast, or calls the listener. Message codes other than the five private constants go to
 * the listener's handleMessage, so callers can send their own what values as long as they differ
 * from those five. An exception thrown while handling a message is logged and swallowed, so it
 * does not propagate out of handleMessage.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.core.Logger;

/**
 * Handler that updates a progress dialog, shows toasts
 * and forwards other messages to a listener.
 */
public final class DownloadHandler extends Handler {

    public static interface MessageListener {
        void handleMessage(Message msg);
        void onComplete();
    }
    public Context context;
    public MessageListener listener;

    public ProgressDialog progressDialog;

    public DownloadHandler(Context context, MessageListener listener) {
        this.context = context;
        this.listener = listener;
        // The dialog is created once against the given context and reused for every loading
        // message; setCancelable(false) keeps the back key from dismissing it before hideLoading
        // runs.
        progressDialog=new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    public void postProgressMessage(String message) {
        // Unlike showLoading, this only replaces the dialog text and never shows the dialog, so it
        // is visible only while the dialog is already open.
        this.sendMessage(obtainMessage(MESSAGE_PROGRESS_MESSAGE,message));
    }

    public void showLoading(String message) {
        this.sendMessage(obtainMessage(MESSAGE_DIALOG_MESSAGE,message));
    }

    public void postToast(String message) {
        this.sendMessage(obtainMessage(MESSAGE_TOAST,message));
    }

    public void hideLoading() {
        this.sendEmptyMessage(MESSAGE_DISMISS);
    }
    public void postComplete() {
        this.sendEmptyMessage(MESSAGE_COMPLETE);
    }

    private static final int MESSAGE_DIALOG_MESSAGE = 0x17B;
    private static final int MESSAGE_TOAST = 0x22C;
    private static final int MESSAGE_PROGRESS_MESSAGE = 0x330;
    private static final int MESSAGE_DISMISS = 0x077;
    private static final int MESSAGE_COMPLETE = 0x1AD;
    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case MESSAGE_DIALOG_MESSAGE:
                    // The first loading message shows the dialog; later ones only replace its
                    // text.
                    if(progressDialog!=null&!progressDialog.isShowing()){
                        progressDialog.setMessage((String) msg.obj);
                        progressDialog.show();
                    }else {
                        progressDialog.setMessage((String) msg.obj);
                    }
                    break;
                case MESSAGE_PROGRESS_MESSAGE:
                    if (progressDialog != null) {
                        progressDialog.setMessage((String) msg.obj);
                    }
                    break;
                case MESSAGE_DISMISS:
                    if (progressDialog != null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case MESSAGE_COMPLETE:
                    if (listener != null) {
                        listener.onComplete();
                    }
                    break;
                case MESSAGE_TOAST:
                    if (context != null) {
                        Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.handleMessage(msg);
                    }
                    break;
            }
        } catch (Exception ex) {
            // A wrong obj type, such as a non-String sent with a text code, ends here as a
            // ClassCastException and is only logged.
            Logger.logException(ex);
        }
    }
}
