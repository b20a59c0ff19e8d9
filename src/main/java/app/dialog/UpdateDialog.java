/*
 * Shows an app update prompt with the version name and notes from an AppVersion, and starts an APK
 * download when OK is tapped. The constructor stores the version info before it builds the views,
 * because initViews reads that info to fill the text. The cancel button stays hidden unless
 * setCancelListener gets a listener and the version is not mandatory, so a mandatory update offers
 * only OK.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.core.model.AppVersion;
import app.download.ApkDownloadTask;

import com.telnelix.watoo.R;

/**
 * 版本更新DiaLog
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * 所对应的布局
     */
    public View contentView;
    /**
     * 确定按钮
     */
    public Button okButton;
    /**
     * 取消按钮
     */
    public Button cancelButton;
    /**
     * 备注信息
     */
    public TextView markView;
    /**
     * 版本信息
     */
    public AppVersion info;
    /**
     * 上下文
     */
    public Activity activity;

    /**
     * 通过布局文件来构造dialog
     *
     * @param context 上下文
     * @param info    软件的版本信息
     * @param activity 上下文
     */
    public UpdateDialog(Context context, AppVersion info, Activity activity) {
        super(context, R.style.Dialog);
        this.info = info;
        this.activity = activity;
        // info must be set before this call because initViews reads it; a null info throws here.
        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layouty_update_dialog, null);
        //去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested just before this call because window features must be
        // set before content.
        setContentView(contentView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //设置可以用"返回键"关闭dialog
        setCancelable(true);
        //设置可以用"触屏"关闭对话框
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.DialogAnim;
        window.setAttributes(layoutParams);

        //确定按钮
        okButton = contentView.findViewById(R.id.Layout_UpdateDialog_Btn_OK);
        //取消按钮
        cancelButton = contentView.findViewById(R.id.Layout_UpdateDialog_Btn_Cancel);
        //备注信息
        markView = findViewById(R.id.Layout_UpdateDialog_Txt_Mark);
        //确定按钮点击事件
        okButton.setOnClickListener(this);
        //隐藏取消按钮
        cancelButton.setVisibility(View.GONE);

        // 设置信息
        String content = String.format("版本:%s\n%s", info.getVersionName(), info.getVersionExplain());
        // 有分隔符的，转换为换行
        content = content.replace("|", "\n");
        // Example: name 2.1 and notes "Fix A|Fix B" become three lines, "版本:2.1", "Fix A" and "Fix
        // B"; a "|" in the name would also become a line break, since the replace runs on the
        // whole string.
        markView.setText(content);
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the OK button uses this listener; a tap starts an ApkDownloadTask for the version's
        // URL and leaves the dialog open.
        if (id == R.id.Layout_UpdateDialog_Btn_OK) {
            // 下载APK
            new ApkDownloadTask(getContext(), okButton).execute(info.getVersionUrl());
        }
    }

    /**
     * 设置取消按钮监听
     */
    public UpdateDialog setCancelListener(final OnClickListener onClickListener) {
        // A mandatory version ignores the listener and keeps the cancel button hidden.
        if (!info.getVersionMust() && onClickListener != null) {
            cancelButton.setOnClickListener(v -> onClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE));
            cancelButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

}
