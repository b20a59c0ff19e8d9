/*
 * Displays the user license authorization agreement page, with a title bar and a back control that
 * closes it.
 */
package com.telnelix.watoo.activity;

import android.os.Bundle;

import com.telnelix.watoo.R;
import com.telnelix.watoo.base.BaseActivity;

/**
 * @Description: 用户许可授权协议
 */
public class AuthorizationActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        enableBackButton(true);
        showTitle("用户许可授权协议");
        // Tapping back simply finishes this activity, closing the agreement page.
        setBackClickListener(v -> finish());
    }
}
