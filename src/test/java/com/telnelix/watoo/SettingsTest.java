/*
 * Robolectric tests of SettingActivity and the screens it leads to: the background picker saves
 * its choice under BG_ID and updates the preview, its own marks and MainActivity's pages; the
 * readme item opens ReadmeDialog; the privacy and authorization links open WebActivity; feedback
 * is checked for length, sent to the test server held by AppTestBase and answered with dialogs;
 * and the title bar shows the version and closes the screen. Each test starts from a freshly built
 * SettingActivity.
 */
package com.telnelix.watoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.core.ApiResult;
import app.core.model.MembershipInfo;
import app.dialog.BgSelectDialog;
import app.dialog.ReadmeDialog;
import app.dialog.TipDialog;
import app.network.ApiClient;

import com.telnelix.watoo.activity.FeedBackActivity;
import com.telnelix.watoo.activity.MainActivity;
import com.telnelix.watoo.activity.SettingActivity;
import com.telnelix.watoo.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {
    public SettingActivity activity;

    @Before
    public void open() {
        // Stored before the activity is built, so the flag is in place when it starts.
        CoreApplication.getPrefs().edit().putBoolean("FirstReadme", true).apply();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the resource id the view's background was created from, so it can be compared with
     * R.drawable ids.
     */
    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void chosenBackgroundIsSavedPreviewedMarkedAndShownOnTheBoard() {
        // With no BG_ID saved, background 0 is used.
        assertEquals(R.drawable.repeat_bg_0, backgroundOf(activity.bgView));
        // The Member item opens the background picker; idling lets its list lay out so view
        // holders exist for the checks below.
        activity.findViewById(R.id.Activity_Setting_Item_Member).performClick();
        BgSelectDialog dialog = (BgSelectDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // 12 entries, matching the 12 ids in each AppState background array.
        assertEquals(12, dialog.adapter.getItemCount());
        assertEquals(View.VISIBLE, dialog.listView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Item_Bg_Mark).getVisibility());

        // Picking position 5 saves 5 and repaints the board, the preview icon and the marks; the
        // idle runs the posted updates first.
        dialog.listView.findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, CoreApplication.getPrefs().getInt("BG_ID", 0));
        assertEquals(R.drawable.repeat_bg_5, backgroundOf(activity.bgView));
        assertEquals(R.drawable.set_bg_5, shadowOf(activity.bgIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, dialog.listView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Item_Bg_Mark).getVisibility());
        assertEquals(View.VISIBLE, dialog.listView.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.Item_Bg_Mark).getVisibility());

        // The select-none area closes the dialog.
        dialog.findViewById(R.id.Layout_Select_None).performClick();
        assertFalse(dialog.isShowing());

        // A MainActivity built afterwards reads the saved choice, and both pager pages use it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.repeat_bg_5, backgroundOf(main.pagerAdapter.getViews().get(0)));
        assertEquals(R.drawable.repeat_bg_5, backgroundOf(main.pagerAdapter.getViews().get(1)));
    }

    @Test
    public void readmeItemOpensTheReadme() {
        activity.findViewById(R.id.Activity_Setting_Item_Readme).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReadmeDialog);
    }

    @Test
    public void policyLinksOpenTheStoredPages() {
        // The privacy page's HTML comes from the Privacy preference and is loaded with
        // loadDataWithBaseURL.
        CoreApplication.getPrefs().edit().putString("Privacy", "<p>privacy page</p>").apply();
        activity.findViewById(R.id.Activity_Setting_Txt_Privacy).performClick();
        android.content.Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        assertEquals("产品隐私政策", ((TextView) page.findViewById(R.id.Layout_Title_Txt)).getText().toString());
        assertEquals("<p>privacy page</p>", shadowOf(page.webView).getLastLoadDataWithBaseURL().data);

        activity.findViewById(R.id.Activity_Setting_Txt_Authorization).performClick();
        // The authorization link carries value 0; the -1 default shows the extra is present.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("value", -1));
    }

    @Test
    public void feedbackIsCheckedSentAndAnswered() {
        // Fetches a user from the test server for a device id and stores it as the current user
        // before feedback is opened.
        MembershipInfo user = ApiResult.getGson().fromJson(ApiClient.getTokenByDeviceId("device-9").getData(), MembershipInfo.class);
        CoreApplication.setUserData(user);
        activity.findViewById(R.id.Activity_Setting_Txt_Feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        // Under ten characters the send is refused at once with a tip dialog.
        feedback.feedbackInput.setText("太短了");
        feedback.sendButton.performClick();
        assertEquals("不能少于10字", ((TipDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());

        feedback.feedbackInput.setText("希望可以给待办加上提醒时间");
        feedback.sendButton.performClick();
        // The send completes asynchronously, so waitFor polls until the success dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing()
                && "提交成功".equals(((TipDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString()));
        // The server recorded the text and the app's version name.
        assertEquals("希望可以给待办加上提醒时间", server.users.get(0).feedback.get(0).get("Content").getAsString());
        assertEquals("2.1.1", server.users.get(0).feedback.get(0).get("VersionName").getAsString());
        // The progress dialog was shown for the request and is closed once the answer arrives.
        assertTrue(ShadowDialog.getShownDialogs().contains(feedback.handler.progressDialog));
        assertFalse(feedback.handler.progressDialog.isShowing());
        ((TipDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        assertTrue(feedback.isFinishing());

        // With the server's user list cleared, the same send is answered with the login-expired
        // message.
        server.users.clear();
        FeedBackActivity stale = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        stale.feedbackInput.setText("希望可以给待办加上提醒时间");
        stale.sendButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && "登录已失效，请重新进入".equals(((TipDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString()));
    }

    @Test
    public void versionTextShowsTheVersion() {
        // The shown version matches the VersionName sent with feedback.
        assertEquals("2.1.1", ((TextView) activity.findViewById(R.id.Fragment_Mine_Txt_CurrentVersion)).getText().toString());
        assertEquals("设置", ((TextView) activity.findViewById(R.id.Layout_Title_Txt)).getText().toString());
        // The title-bar back button finishes the screen.
        activity.findViewById(R.id.Layout_Title_Back).performClick();
        assertTrue(activity.isFinishing());
    }
}
