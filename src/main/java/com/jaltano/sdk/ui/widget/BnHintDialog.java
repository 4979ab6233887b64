package com.jaltano.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示弹窗：一段提示文字，左右两个按钮
 */
public class BnHintDialog extends Dialog {

    private TextView messageView;
    private Button leftButton;
    private Button rightButton;
    private OnClickListener onClickListener;

    public BnHintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        initView(context);
    }

    private void initView(Context context) {
        int padding = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(0, 0, 0, padding);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        leftButton = new Button(context);
        rightButton = new Button(context);
        leftButton.setTextColor(Color.parseColor("#666666"));
        rightButton.setTextColor(Color.parseColor("#1E88E5"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(leftButton, lp);
        buttons.addView(rightButton, new LinearLayout.LayoutParams(lp));
        root.addView(buttons);

        leftButton.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.clickLeft();
            }
        });
        rightButton.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.clickRight();
            }
        });
        setContentView(root);
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public void setData(String message, String leftText, String rightText) {
        messageView.setText(message);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void dissmiss() {
        dismiss();
    }

    public interface OnClickListener {
        void clickLeft();

        void clickRight();
    }
}
