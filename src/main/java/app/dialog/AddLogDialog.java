/*
 * A full-screen dialog that either creates a new entry or edits an existing one. A seek bar picks
 * a status index, and that index drives the background, icon and tip text, while an edit field
 * holds the entry's text. The constructor builds all of this through initViews, and show also
 * focuses the field and opens the soft keyboard. Pressing Done with non-empty text dismisses the
 * dialog, then adds a new RecordItem to CoreApplication.newLogs or updates the given item in
 * place. It then saves the whole list as JSON under "NewLogData" and notifies the optional
 * callback.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ApiResult;
import app.core.Logger;
import app.core.model.RecordItem;

import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;

/**
 * 新建条目
 */
public class AddLogDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
    // ---------------------------------------------------------------------------------------------
    // Views & Variables
    // ---------------------------------------------------------------------------------------------
    public View rootView;
    public ImageView tipImage;
    public TextView tipText;
    public SeekBar statusSeekBar;
    public EditText contentEdit;

    public Activity activity;
    public AddLogCallback callback;
    public RecordItem logData;
    /**
     * Tip text for each status index. The same index also selects from backgrounds and icons, so
     * all three arrays must keep the same length of five.
     */
    public String[] statusTexts = new String[]{"时间还很充裕呢", "慢慢做", "还行，不急", "很忙呢", "快！快！"};
    public int[] backgrounds = new int[]{R.drawable.item_bg_top_r_0, R.drawable.item_bg_top_r_1, R.drawable.item_bg_top_r_2, R.drawable.item_bg_top_r_3, R.drawable.item_bg_top_r_4};
    public int[] icons = new int[]{R.drawable.item_icon_00_00, R.drawable.item_icon_01_00, R.drawable.item_icon_02_00, R.drawable.item_icon_03_00, R.drawable.item_icon_04_00};
    public View background;

    // ---------------------------------------------------------------------------------------------
    // Callback
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the preview in step with the seek bar whenever its progress changes.
        updateStatus(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Called after the entry has been written to the list and to preferences, so the owner can
     * reload what it shows.
     */
    public interface AddLogCallback {
        void onSaved();
    }

    // ---------------------------------------------------------------------------------------------
    // Implementation
    // ---------------------------------------------------------------------------------------------
    public AddLogDialog(Activity activity, RecordItem logData) {
        super(activity, R.style.Dialog);
        // Must be set before initViews runs, because initViews reads it to choose between create
        // mode and edit mode.
        this.logData = logData;
        initViews();
    }

    public void setCallback(AddLogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        super.show();
        // Posted so that focus and the keyboard request run after the dialog window has actually
        // been shown.
        contentEdit.post(new Runnable() {
            @Override
            public void run() {
                contentEdit.requestFocus();
                // Clearing FLAG_ALT_FOCUSABLE_IM lets this window work with the input method, so
                // that showSoftInput can open the keyboard.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(contentEdit, 0);
            }
        });
    }

    /**
     * Precondition: status must lie in 0..4, the shared index range of the three arrays. Any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    private void updateStatus(int status) {
        background.setBackgroundResource(backgrounds[status]);
        tipImage.setImageResource(icons[status]);
        tipText.setText(statusTexts[status]);
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_add, null);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        {
            // Makes the window itself fill the screen in both directions and play the dialog
            // animation style.
            WindowManager.LayoutParams params=getWindow().getAttributes();
            params.windowAnimations = R.style.DialogAnim;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
        }

        background = findViewById(R.id.Layout_Add_BG);
        tipImage = findViewById(R.id.Layout_Add_Img_Tip);
        tipText = findViewById(R.id.Layout_Add_Txt_Tip);
        statusSeekBar = findViewById(R.id.Layout_Add_SeekBar_Status);

        contentEdit = findViewById(R.id.Layout_Add_Edt_Data);
        // A null item means create mode, which previews status 2. In edit mode the text is filled
        // in, the cursor is put at its end, and the seek bar is set from the item.
        if (logData == null) {
            updateStatus(2);
        } else {
            updateStatus(logData.getStatus());
            contentEdit.setText(logData.getData());
            contentEdit.setSelection(contentEdit.getText().length());
            // Called before the listener is attached below, so it does not reach updateStatus
            // through the listener. The explicit call above draws the preview instead.
            statusSeekBar.setProgress(logData.getStatus());
        }

        statusSeekBar.setOnSeekBarChangeListener(this);
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Empty text keeps the dialog open and shows a toast instead of saving. The
                    // Done action is still consumed by returning true.
                    if (contentEdit.getText().length() > 0) {
                        Logger.logInfo("完成");
                        dismiss();

                        if (logData == null) {
                            RecordItem newLog = new RecordItem();
                            // The current time in milliseconds becomes the item id.
                            // DeleteListLayout later formats this id as a calendar date to group
                            // deleted items.
                            newLog.setItemId(System.currentTimeMillis());
                            newLog.setStatus(statusSeekBar.getProgress());
                            newLog.setData(contentEdit.getText().toString());
                            CoreApplication.newLogs.add(newLog);
                        } else {
                            // Edit mode changes the passed object in place and adds nothing to the
                            // list. The saved JSON shows the edit only when that object is one of
                            // the elements of newLogs.
                            logData.setStatus(statusSeekBar.getProgress());
                            logData.setData(contentEdit.getText().toString());
                        }

                        // Serialises the entire newLogs list, not just this entry. apply writes
                        // the preferences asynchronously.
                        CoreApplication.getPrefs().edit().putString("NewLogData", ApiResult.getGson().toJson(CoreApplication.newLogs)).apply();

                        if (callback != null) {
                            callback.onSaved();
                        }
                    } else {
                        Toast.makeText(getContext(), "添加今天要待办的事情看看？", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Any action other than Done returns false, so the default editor handling still
                // runs.
                return false;
            }
        });
    }
}
