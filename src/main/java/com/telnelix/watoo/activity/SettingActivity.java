/*
 * Shows settings: the version name, a background picker and the readme dialog. It also opens the
 * feedback screen, and WebActivity with "value" 1 for the privacy text or 0 for the authorization
 * text. onBackgroundChanged runs at creation and again as the picker's callback. It shows the icon
 * and tiled background for CoreApplication.backgroundId.
 */
package com.telnelix.watoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppState;
import app.dialog.BgSelectDialog;
import app.dialog.ReadmeDialog;

import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;
import com.telnelix.watoo.base.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener, BgSelectDialog.BgSelectListener {

    public View bgView;
    public ImageView bgIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTopBarDark(true);
        showTitle("设置");
        setBackClickListener((v) -> finish());
        TextView textView = findViewById(R.id.Fragment_Mine_Txt_CurrentVersion);
        textView.setText(AppState.versionName);
        findViewById(R.id.Activity_Setting_Item_Member).setOnClickListener(this);
        findViewById(R.id.Activity_Setting_Item_Readme).setOnClickListener(this);
        findViewById(R.id.Activity_Setting_Txt_Privacy).setOnClickListener(this);
        findViewById(R.id.Activity_Setting_Txt_Authorization).setOnClickListener(this);
        findViewById(R.id.Activity_Setting_Txt_Feedback).setOnClickListener(this);
        bgView = findViewById(R.id.Activity_Setting_Img_Bg);
        bgIcon = findViewById(R.id.Activity_Setting_Img_BgIcon);
        // Paints the current background before the user picks anything.
        onBackgroundChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Activity_Setting_Item_Member) {
            // The picker reports a choice back through onBackgroundChanged.
            BgSelectDialog bgSelectDialog = new BgSelectDialog(this);
            bgSelectDialog.show();
            bgSelectDialog.setCallback(this);
        } else if (v.getId() == R.id.Activity_Setting_Item_Readme) {
            new ReadmeDialog(this).show();
        } else if (v.getId() == R.id.Activity_Setting_Txt_Privacy) {
            Intent intent = new Intent(SettingActivity.this, WebActivity.class);
            // Value 1 selects the privacy page, as in StartActivity's privacy listener; 0 below
            // selects the authorization page.
            intent.putExtra("value", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.Activity_Setting_Txt_Authorization) {
            Intent intent = new Intent(SettingActivity.this, WebActivity.class);
            intent.putExtra("value", 0);
            startActivity(intent);
        } else if (v.getId() == R.id.Activity_Setting_Txt_Feedback) {
            startActivity(new Intent(this, FeedBackActivity.class));
        }
    }

    @Override
    public void onBackgroundChanged() {
        // Reads the static index, not the "BG_ID" preference, so both views index the setBgIds and
        // repeatBgIds arrays with the same value.
        bgIcon.setImageResource(AppState.setBgIds[CoreApplication.backgroundId]);
        bgView.setBackgroundResource(AppState.repeatBgIds[CoreApplication.backgroundId]);
    }
}
