/*
 * Displays the product privacy policy page, with a title bar and a back control that closes it.
 */
package com.telnelix.watoo.activity;

import android.os.Bundle;

import com.telnelix.watoo.R;
import com.telnelix.watoo.base.BaseActivity;

/**
 * @Description: 产品隐私政策
 */
public class PrivacyActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        enableBackButton(true);
        showTitle("产品隐私政策");
        // Tapping back simply finishes this activity, closing the privacy policy page.
        setBackClickListener(v -> finish());
    }
}
