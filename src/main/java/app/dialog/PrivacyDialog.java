/*
 * A privacy notice dialog inflated from a layout, with OK, close, privacy and authorization
 * buttons that callers wire through chained setters. The constructor inflates the view, binds the
 * buttons and makes OK cancel the dialog by default. Each setter replaces that button's handler
 * with a DialogInterface.OnClickListener. Adding a privacy or authorization listener also shows
 * that button and turns off back-key and outside-touch cancelling, so the user must pick a button.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telnelix.watoo.R;

/**
 * 隐私提示弹框
 */
public class PrivacyDialog extends Dialog {

    /**
     * 所对应的布局
     */
    public View contentView;
    /**
     * OK按钮
     */
    public TextView okButton;
    /**
     * 关闭按钮
     */
    public TextView closeButton;
    /**
     * 隐私权限按钮
     */
    public TextView privacyButton;
    /**
     * 授权按钮
     */
    public TextView authorizationButton;

    /**
     * 通过布局文件来构造dialog
     */
    public PrivacyDialog(Context context) {
        super(context, R.style.Dialog);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_privacy_tip_dialog, null);
        //去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested just before this call because Android rejects window
        // features once content has been set.
        setContentView(contentView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //确定按钮
        okButton = contentView.findViewById(R.id.Layout_Tip_DiaLog_OK);
        //关闭按钮
        closeButton = contentView.findViewById(R.id.Layout_Tip_DiaLog_Close);
        //授权权限 按钮
        authorizationButton = contentView.findViewById(R.id.Layout_Tip_DiaLog_Authorization);
        //隐私权限 按钮
        privacyButton = contentView.findViewById(R.id.Layout_Tip_DiaLog_Privacy);
        //设置可以用"返回键"关闭dialog
        setCancelable(true);
        //设置可以用"触屏"关闭对话框
        setCanceledOnTouchOutside(true);

        // Putting the animation style into the window attributes makes showing and dismissing use
        // DialogAnim.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.DialogAnim;
        window.setAttributes(layoutParams);

        // 关闭对话框
        okButton.setOnClickListener(v -> cancel());
    }

    /**
     * 设置OK按钮监听
     */
    public PrivacyDialog setOkListener(final OnClickListener onClickListener) {
        // A null listener leaves the default OK handler, which cancels the dialog.
        if (onClickListener != null) {
            // This replaces the default cancel handler, so the dialog stays open unless the
            // listener dismisses it.
            okButton.setOnClickListener(v -> onClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE));
        }
        return this;
    }

    /**
     * 设置关闭按钮监听
     */
    public PrivacyDialog setCloseListener(final OnClickListener onClickListener) {
        if (onClickListener != null) {
            // Every setter here reports BUTTON_POSITIVE, so a listener shared by several buttons
            // cannot tell them apart by the which argument.
            closeButton.setOnClickListener(v -> onClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE));
        }
        return this;
    }

    /**
     * 设置隐私权限按钮监听
     */
    public PrivacyDialog setPrivacyListener(final OnClickListener onClickListener) {
        if (onClickListener != null) {
            privacyButton.setOnClickListener(v -> onClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE));
            privacyButton.setVisibility(View.VISIBLE);
            // Once this button is offered, neither the back key nor a touch outside closes the
            // dialog.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        return this;
    }

    /**
     * 设置授权权限按钮监听
     */
    public PrivacyDialog setAuthorizationListener(final OnClickListener onClickListener) {
        if (onClickListener != null) {
            authorizationButton.setOnClickListener(v -> onClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE));
            authorizationButton.setVisibility(View.VISIBLE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        return this;
    }

}
