/*
 * Opens MainActivity with the to-do and done lists seeded in preferences as Gson JSON under
 * NewLogData and DeleteLogData. The tests then drive the board on pager page 0, the done list on
 * page 1 and the dialogs. Each test checks the views and what was written back to preferences and
 * to CoreApplication.newLogs and deletedLogs. readmeSeen sets FirstReadme before every test so the
 * readme dialog stays closed; the readme test removes the flag again.
 */
package com.telnelix.watoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ApiResult;
import app.core.model.RecordItem;
import app.core.ui.LogGridAdapter;
import app.core.ui.LogListAdapter;
import app.dialog.AddLogDialog;
import app.dialog.DateLogGroup;
import app.dialog.DeleteListLayout;
import app.dialog.NewLogLayout;
import app.dialog.ReadmeDialog;
import app.dialog.TipDialog;

import com.telnelix.watoo.activity.MainActivity;
import com.telnelix.watoo.activity.SettingActivity;
import com.telnelix.watoo.fanqie.activity.FQ_MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class BoardTest extends AppTestBase {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    public static final long DAY = 24L * 3600 * 1000;
    public MainActivity activity;

    @Before
    public void readmeSeen() {
        CoreApplication.getPrefs().edit().putBoolean("FirstReadme", true).apply();
    }

    private static RecordItem item(long id, int status, String data) {
        RecordItem item = new RecordItem();
        item.setItemId(id);
        item.setStatus(status);
        item.setData(data);
        return item;
    }

    /**
     * The lists are stored before the activity is built because MainActivity reads them while it
     * is set up; the idle then runs whatever it posted.
     */
    private void open(List<RecordItem> todo, List<RecordItem> done) {
        CoreApplication.getPrefs().edit().putString("NewLogData", ApiResult.getGson().toJson(todo))
                .putString("DeleteLogData", ApiResult.getGson().toJson(done)).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NewLogLayout board() {
        return (NewLogLayout) activity.pagerAdapter.getViews().get(0);
    }

    private DeleteListLayout doneList() {
        return (DeleteListLayout) activity.pagerAdapter.getViews().get(1);
    }

    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Without the idle, RecyclerView may not have laid out its cells yet, and
        // findViewHolderForAdapterPosition returns null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.Item_Log_Txt_Data)).getText().toString();
    }

    @Test
    public void boardShowsCountListTypeAndSortSwitch() {
        // The ids 0, 5 and 3,000,000,000 (past the int range) rise together with the statuses 0, 2
        // and 4. The first order therefore shows early, mid, late and the second reverses it; the
        // count always shows two digits, 03.
        open(Arrays.asList(item(3_000_000_000L, 4, "late"), item(0, 0, "early"), item(5, 2, "mid")), Arrays.asList());
        NewLogLayout board = board();
        assertEquals("03", board.countText.getText().toString());
        assertTrue(board.adapter instanceof LogGridAdapter);
        assertEquals("early", text(board.listView, 0));
        assertEquals("late", text(board.listView, 2));

        // The list-type button swaps the grid adapter for the list adapter and stores NewListType
        // 1.
        board.listTypeButton.performClick();
        assertTrue(board.adapter instanceof LogListAdapter);
        assertEquals(1, CoreApplication.getPrefs().getInt("NewListType", 0));

        android.view.View top = board.findViewById(R.id.Layout_New_Layout_Top);
        // Two taps in a row on the top bar leave NewListSortType at 1, and after an idle the cells
        // appear in reverse order.
        top.performClick();
        top.performClick();
        assertEquals(1, CoreApplication.getPrefs().getInt("NewListSortType", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("late", text(board.listView, 0));
        assertEquals("mid", text(board.listView, 1));
        assertEquals("early", text(board.listView, 2));

        // A second MainActivity reads NewListType and NewListSortType back, so both choices
        // outlive the screen.
        NewLogLayout again = (NewLogLayout) Robolectric.buildActivity(MainActivity.class).setup().get().pagerAdapter.getViews().get(0);
        assertTrue(again.adapter instanceof LogListAdapter);
        assertEquals(1, again.sortType);
    }

    @Test
    public void addSavesWithStatusAndEmptyTextIsRefused() {
        open(Arrays.asList(), Arrays.asList());
        activity.findViewById(R.id.Activity_Main_Btn_Add).performClick();
        AddLogDialog dialog = (AddLogDialog) ShadowDialog.getLatestDialog();
        // The dialog's first tip is 还行，不急 ("fine, no hurry"). At status 4 it shows 快！快！ ("quick!
        // quick!") with the same status-4 icon the to-do cell uses.
        assertEquals("还行，不急", dialog.tipText.getText().toString());
        dialog.statusSeekBar.setProgress(4);
        assertEquals("快！快！", dialog.tipText.getText().toString());
        assertEquals(R.drawable.item_icon_04_00, shadowOf(dialog.tipImage.getDrawable()).getCreatedFromResId());

        // Done with empty text only shows a prompt toast and keeps the dialog open.
        dialog.contentEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("添加今天要待办的事情看看？", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.contentEdit.setText("买牛奶");
        dialog.contentEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With text, Done closes the dialog, adds the item with the chosen status to newLogs,
        // saves NewLogData and redraws the board.
        assertFalse(dialog.isShowing());
        assertEquals(1, CoreApplication.newLogs.size());
        assertEquals(4, CoreApplication.newLogs.get(0).getStatus());
        assertTrue(CoreApplication.getPrefs().getString("NewLogData", "").contains("买牛奶"));
        assertEquals("01", board().countText.getText().toString());
        assertEquals("买牛奶", text(board().listView, 0));
    }

    @Test
    public void singleTapEditsTheTodo() {
        open(Arrays.asList(item(1, 0, "旧的")), Arrays.asList());
        // A single tap opens the edit dialog only after a delay, so waitFor advances the looper
        // clock until the dialog appears.
        tap(board().listView, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddLogDialog);
        // A tap after the single tap was reported, still within 250 ms of the first, is a new
        // single tap and not a double tap.
        board().lastItemClickTime = System.currentTimeMillis();
        tap(board().listView, 0);
        // The second single tap completed nothing; instead it opens a second dialog holding the
        // stored text.
        assertTrue(CoreApplication.deletedLogs.isEmpty());
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        AddLogDialog dialog = (AddLogDialog) ShadowDialog.getLatestDialog();
        assertEquals("旧的", dialog.contentEdit.getText().toString());
        dialog.contentEdit.setText("新的");
        dialog.statusSeekBar.setProgress(3);
        dialog.contentEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("新的", CoreApplication.newLogs.get(0).getData());
        assertEquals(3, CoreApplication.newLogs.get(0).getStatus());
        assertTrue(CoreApplication.getPrefs().getString("NewLogData", "").contains("新的"));
        assertEquals("新的", text(board().listView, 0));
    }

    @Test
    public void doubleTapCompletesTheTodo() {
        open(Arrays.asList(item(1, 0, "a"), item(2, 1, "b")), Arrays.asList());
        // tap idles the looper first but the direct performClick does not, so both clicks land
        // within the double-tap window and complete item b. The item moves from newLogs to
        // deletedLogs, and both preference lists are rewritten.
        tap(board().listView, 1);
        board().listView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, CoreApplication.newLogs.size());
        assertEquals("b", CoreApplication.deletedLogs.get(0).getData());
        assertFalse(CoreApplication.getPrefs().getString("NewLogData", "").contains("\"b\""));
        assertTrue(CoreApplication.getPrefs().getString("DeleteLogData", "").contains("\"b\""));
        // A second later there is still no dialog, because the double tap cancelled the pending
        // single-tap edit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("01", board().countText.getText().toString());
    }

    @Test
    public void doneListGroupsByDayRemovesOneAndClearsADay() {
        // Noon of a fixed day, so today + 1 ms stays on the same day and today - DAY falls on the
        // previous day.
        long today = new java.util.GregorianCalendar(2026, 5, 15, 12, 0).getTimeInMillis();
        open(Arrays.asList(), Arrays.asList(item(today - DAY, 0, "yesterday"), item(today, 0, "today-1"), item(today + 1, 1, "today-2")));
        activity.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        DeleteListLayout done = doneList();
        // There is one DateLogGroup per day, newest day first; within today, today-2 comes first.
        assertEquals(2, done.container.getChildCount());
        DateLogGroup todayGroup = (DateLogGroup) done.container.getChildAt(0);
        assertEquals(2, todayGroup.adapter.getItemCount());
        assertEquals("today-2", text(todayGroup.listView, 0));

        // A double tap in the done list removes the item for good: deletedLogs drops from 3 to 2
        // and DeleteLogData loses the item.
        tap(todayGroup.listView, 0);
        todayGroup.listView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(2, CoreApplication.deletedLogs.size());
        assertFalse(CoreApplication.getPrefs().getString("DeleteLogData", "").contains("today-2"));

        DateLogGroup yesterday = (DateLogGroup) done.container.getChildAt(1);
        // The clear icon asks 确定要删除吗 ("are you sure you want to delete?"). OK removes that day's
        // whole group and its items, leaving only today-1.
        yesterday.findViewById(R.id.Layout_Delete_Grid_Img_Clear).performClick();
        TipDialog confirm = (TipDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除吗", confirm.messageView.getText().toString());
        confirm.okButton.performClick();
        assertEquals(1, done.container.getChildCount());
        assertEquals("today-1", CoreApplication.deletedLogs.get(0).getData());
        assertFalse(CoreApplication.getPrefs().getString("DeleteLogData", "").contains("yesterday"));
    }

    @Test
    public void readmeShowsOnceWithThreePages() {
        // Removing the flag lets the readme open on the next MainActivity.
        CoreApplication.getPrefs().edit().remove("FirstReadme").apply();
        open(Arrays.asList(), Arrays.asList());
        ReadmeDialog readme = (ReadmeDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, readme.pagerAdapter.getCount());
        android.view.View next = readme.findViewById(R.id.Layout_Readme_Btn_Next);
        // Each Next moves one page: two taps reach page 2, the last of three, and a third tap
        // closes the dialog.
        next.performClick();
        next.performClick();
        assertEquals(2, readme.pager.getCurrentItem());
        assertTrue(readme.isShowing());
        next.performClick();
        assertFalse(readme.isShowing());

        // After the recorded dialogs are reset, a new MainActivity opens none, so the first run
        // stored the seen flag.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingAndTomatoButtonsOpenTheirScreens() {
        open(Arrays.asList(), Arrays.asList());
        activity.findViewById(R.id.Activity_Main_Btn_Setting).performClick();
        // Each button starts its screen by intent, and getNextStartedActivity returns the intents
        // in the order they were started.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.Activity_Main_Btn_FQ).performClick();
        assertEquals(FQ_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
