package com.telnelix.watoo.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.download.DownloadHandler;

import com.telnelix.watoo.R;

/**
 * Base of every screen: handler shows the loading dialog and toasts and hands every other
 * message to handleMessage on the UI thread. Screens with a title bar include layout_title.
 */
public class BaseActivity extends Activity implements DownloadHandler.MessageListener {
    public DownloadHandler handler;
    public long lastPauseTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new DownloadHandler(this, this);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onComplete() {
    }

    /**
     * true: dark status-bar icons over the light top bar.
     */
    public void setTopBarDark(boolean dark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void showTitle(String title) {
        ((TextView) findViewById(R.id.Layout_Title_Txt)).setText(title);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        findViewById(R.id.Layout_Title_Back).setOnClickListener(listener);
    }

    public void enableBackButton(boolean enable) {
        findViewById(R.id.Layout_Title_Back).setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
