/*
 * Collects feedback text and submits it. onClick rejects input shorter than 10 characters.
 * submitFeedback sends the text with the user token, version and channel on a worker thread, and
 * handleMessage shows the result on the handler's thread. On success the input is cleared and
 * confirming the dialog closes the screen; any other status shows the server's message.
 */
package com.telnelix.watoo.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.AppState;
import app.dialog.TipDialog;
import app.network.ApiClient;
import app.network.ApiResponse;

import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;
import com.telnelix.watoo.base.BaseActivity;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    public TextView feedbackInput;
    public Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setBackClickListener((v) -> finish());
        feedbackInput = findViewById(R.id.Activity_FeedBack_Data);
        sendButton = findViewById(R.id.Activity_FeedBack_Send);
        sendButton.setOnClickListener(this);
        showTitle("问题反馈");
        setTopBarDark(true);
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 1 is the only one this screen posts, and it carries the ApiResponse from
        // submitFeedback.
        if (msg.what == 1) {
            ApiResponse result = (ApiResponse) msg.obj;
            if (result.getStatus() == 0) {
                feedbackInput.setText("");
                TipDialog dialog = new TipDialog(this, "提交成功");
                dialog.setOkButton((d, w) -> {
                    d.cancel();
                    finish();
                }, "确认").show();
            } else {
                TipDialog alertDialog = new TipDialog(this, result.getMessage());
                alertDialog.setOkButton((d, w) -> d.cancel(), "确认").show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Activity_FeedBack_Send) {
            // Counts raw characters, so spaces and line breaks count toward the minimum of 10.
            if (feedbackInput.getText().length() < 10) {
                TipDialog alertDialog = new TipDialog(this, "不能少于10字");
                alertDialog.setOkButton((d, w) -> d.cancel(), "确认").show();
            } else {
                submitFeedback();
            }
        }
    }

    public void submitFeedback() {
        handler.showLoading("正在提交");
        new Thread(() -> {
            // The token comes from the user data stored during startup by StartActivity.
            ApiResponse resultModel = ApiClient.createFeedback(CoreApplication.getUserData().getToken(),
                    feedbackInput.getText().toString(), AppState.versionName, AppState.appVersionCode, AppState.channel);
            handler.sendMessage(handler.obtainMessage(1, resultModel));
            // Loading is hidden only after the result message has been queued.
            handler.hideLoading();
        }).start();
    }

}
