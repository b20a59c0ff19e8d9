/*
 * A general message dialog built from a layout that starts with only the message text visible. The
 * title, OK and close views stay hidden until the chained setters supply them. Setting either
 * button also makes the dialog non-cancellable, so it closes only through the given listeners. OK
 * reports BUTTON_POSITIVE and close reports BUTTON_NEGATIVE.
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
 * 通用信息提示弹窗
 */
public class TipDialog extends Dialog {

    /**
     * 所对应的布局
     */
    public View contentView;
    /**
     * 提示信息
     */
    public TextView messageView;
    /**
     * 确定按钮
     */
    public TextView okButton;
    /**
     * 关闭按钮
     */
    public TextView closeButton;
    /**
     * 标题
     */
    public TextView titleView;
    public TextView extraView;

    /**
     * 通过布局文件来构造dialog
     */
    public TipDialog(Context context, String msg) {
        super(context, R.style.Dialog);
        setup(msg);
    }

    /**
     * 初始化View
     */
    private void setup(String msg) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_tip_dialog, null);
        //去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested just before this call because window features must be
        // set before content.
        setContentView(contentView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //信息提示文字
        messageView = contentView.findViewById(R.id.Layout_Tip_DiaLog_Msg);
        //确定按钮
        okButton = contentView.findViewById(R.id.Layout_Tip_DiaLog_OK);
        //关闭按钮
        closeButton = contentView.findViewById(R.id.Layout_Tip_DiaLog_Close);
        //标题
        titleView = contentView.findViewById(R.id.Layout_Tip_DiaLog_Title);

        //隐藏确定、关闭按钮和标题
        okButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        //提示信息
        messageView.setText(msg);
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
    }

    /**
     * 设置标题
     */
    public TipDialog setTitleText(String text) {
        // The title was hidden in setup, so it is shown here even when the text is empty.
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置关闭按钮监听
     */
    public TipDialog setCloseButton(final OnClickListener onClickListener, String text) {
        // Both a listener and text are needed; if either is null the button stays hidden and the
        // dialog stays cancellable.
        if (onClickListener != null && text != null) {
            closeButton.setText(text);
            // Neither button has a default handler, so the listener must dismiss the dialog if it
            // should close.
            closeButton.setOnClickListener(v -> onClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE));
            closeButton.setVisibility(View.VISIBLE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        return this;
    }

    /**
     * 设置OK按钮监听和内容
     */
    public TipDialog setOkButton(final OnClickListener onClickListener, String text) {
        if (onClickListener != null && text != null) {
            okButton.setText(text);
            okButton.setOnClickListener(v -> onClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE));
            okButton.setVisibility(View.VISIBLE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        return this;
    }

}
