/*
 * Hosts the two-page log screen. Page 0 lists current logs and page 1 deleted ones; they are added
 * to the adapter in that order, and every cast by index relies on it. Adding or tapping a log
 * opens AddLogDialog with this activity as its callback. onSaved refreshes page 0 at once if it is
 * showing; otherwise it sets logPageStale so that onPageSelected refreshes the page when the user
 * returns. Page 1 refreshes each time it is selected, and both pages pick up the saved background
 * on every resume.
 */
package com.telnelix.watoo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.core.AppState;
import app.core.model.RecordItem;
import app.core.ui.PagerViewAdapter;
import app.dialog.AddLogDialog;
import app.dialog.DeleteListLayout;
import app.dialog.NewLogLayout;
import app.dialog.ReadmeDialog;

import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;
import com.telnelix.watoo.base.BaseActivity;
import com.telnelix.watoo.fanqie.activity.FQ_MainActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener, AddLogDialog.AddLogCallback, ViewPager.OnPageChangeListener, NewLogLayout.LogClickListener {

    public ViewPager viewPager;
    public PagerViewAdapter pagerAdapter;
    /**
     * True when a save happened while page 1 was showing, meaning page 0's list is out of date.
     */
    public boolean logPageStale = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTopBarDark(true);
        findViewById(R.id.Activity_Main_Btn_Add).setOnClickListener(this);
        findViewById(R.id.Activity_Main_Btn_Setting).setOnClickListener(this);
        findViewById(R.id.Activity_Main_Btn_FQ).setOnClickListener(this);
        viewPager = findViewById(R.id.Activity_Main_ViewPager);
        viewPager.setAdapter(pagerAdapter = new PagerViewAdapter());
        //日志页面
        pagerAdapter.getViews().add(new NewLogLayout(this));
        //删除页面
        pagerAdapter.getViews().add(new DeleteListLayout(this));
        ((NewLogLayout) pagerAdapter.getViews().get(0)).setOnLogDataClick(this);
        pagerAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(this);
        showReadmeOnce();//展示使用说明
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the background index on each resume so a choice made in SettingActivity shows on
        // return; the stored value indexes repeatBgIds directly.
        CoreApplication.backgroundId = CoreApplication.getPrefs().getInt("BG_ID", 0);
        pagerAdapter.getViews().get(0).setBackgroundResource(AppState.repeatBgIds[CoreApplication.backgroundId]);
        pagerAdapter.getViews().get(1).setBackgroundResource(AppState.repeatBgIds[CoreApplication.backgroundId]);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Activity_Main_Btn_Add) {
            // Passes null where onLogClick passes the tapped item.
            AddLogDialog dialog = new AddLogDialog(MainActivity.this, null);
            dialog.setCallback(this);
            dialog.show();
        } else if (v.getId() == R.id.Activity_Main_Btn_Setting) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        } else if (v.getId() == R.id.Activity_Main_Btn_FQ) {
            startActivity(new Intent(MainActivity.this, FQ_MainActivity.class));
        }
    }

    private void showReadmeOnce() {
        SharedPreferences prefs = CoreApplication.getPrefs();
        // The flag is written right after showing, so the readme appears only on the first launch,
        // however the dialog is dismissed.
        if (!prefs.getBoolean("FirstReadme", false)) {
            new ReadmeDialog(this).show();
            prefs.edit().putBoolean("FirstReadme", true).apply();
        }
    }


    //点击日志条目时打开编辑对话框
    @Override
    public void onLogClick(RecordItem logItem) {
        AddLogDialog dialog = new AddLogDialog(MainActivity.this, logItem);
        dialog.setCallback(this);
        dialog.show();
    }

    @Override
    public void onSaved() {
        // Example: a save while page 0 is visible refreshes it immediately; a save from page 1
        // only marks page 0 stale.
        if (viewPager.getCurrentItem() == 0) {
            ((NewLogLayout) pagerAdapter.getViews().get(0)).refresh(false);
            logPageStale = false;
        } else {
            logPageStale = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: after a save on page 1, swiping to page 0 refreshes once and clears the flag,
        // and later visits skip the refresh.
        if (position == 0 && logPageStale) {
            ((NewLogLayout) pagerAdapter.getViews().get(0)).refresh(false);
            logPageStale = false;
        } else if (position == 1) {
            ((DeleteListLayout) pagerAdapter.getViews().get(1)).refreshGroups();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
