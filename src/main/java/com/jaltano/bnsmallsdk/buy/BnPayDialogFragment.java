/*
 * Shows a code-built dialog with the product and amount, two payment buttons and a close button. A
 * payment button asks BnPayModel to create an order. On success it starts the matching pay flow,
 * hands the request to BnPaySdk.queryOrderAfterPay and closes; on failure it reports to the
 * request's pay listener and closes. setData must be called before the view is created, and the
 * close listener fires once when the dialog goes away.
 */
package com.jaltano.bnsmallsdk.buy;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.sdk.ui.widget.BnWebView;

import java.util.Map;

/**
 * 支付方式选择弹窗
 */
public class BnPayDialogFragment extends DialogFragment {

    private static final String PAY_ALIPAY = "alipay";
    private static final String PAY_WX = "wxpay";

    private BnPayRequestEntity bnPayRequestEntity;
    private OnCloseListener onCloseListener;
    /**
     * Set on the first payment tap, so further taps are ignored while an order is being created.
     */
    private boolean isOrdering;
    /**
     * Keeps onClose from firing twice for one dialog instance.
     */
    private boolean isClosed;

    public static BnPayDialogFragment newInstance() {
        return new BnPayDialogFragment();
    }

    public void setData(BnPayRequestEntity bnPayRequestEntity) {
        this.bnPayRequestEntity = bnPayRequestEntity;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    private void showLog(String msg) {
        SmallLog.show("BnPayDialogFragment", msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not density-independent units.
        layout.setPadding(40, 40, 40, 40);
        PayOrderInfo orderInfo = bnPayRequestEntity.getOrderInfo();
        TextView title = new TextView(activity);
        title.setText("商品：" + orderInfo.getProductName() + "  金额：" + orderInfo.getAmount() + "元");
        layout.addView(title);
        layout.addView(createButton("支付宝支付", v -> pay(PAY_ALIPAY)));
        layout.addView(createButton("微信支付", v -> pay(PAY_WX)));
        layout.addView(createButton("关闭", v -> dismiss()));
        return layout;
    }

    private Button createButton(String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void pay(final String payType) {
        if (isOrdering) {
            return;
        }
        isOrdering = true;
        // Captured before the async order call, since getActivity can return null once the
        // fragment is detached.
        final Activity activity = getActivity();
        showLog("will create order " + payType);
        new BnPayModel().pay(payType, bnPayRequestEntity, (code, msg, isNative, request) -> {
            showLog("create order result " + code + " " + msg);
            if (code != Constant.CODE_SUCCESS) {
                // Failures are reported as code 1 with the server message and no result entity,
                // and the dialog then closes.
                bnPayRequestEntity.getOnPayListener().result(1, msg, null);
                dismissAllowingStateLoss();
                return;
            }
            if (PAY_ALIPAY.equals(payType)) {
                final String payData = request.getBnOrderResultEntity().getPay_data();
                // payV2 blocks until the pay flow ends, so it runs on its own thread; its result
                // map is only logged here.
                new Thread(() -> {
                    Map<String, String> result = new PayTask(activity).payV2(payData, true);
                    showLog("alipay result " + result);
                }).start();
            } else {
                new BnWebView(activity, BnWebView.PAY).getWebView().loadUrl(request.getBnOrderResultEntity().getPay_url());
            }
            // Runs right after either pay flow starts, without waiting for the pay result.
            BnPaySdk.getInstance().queryOrderAfterPay(request);
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!isClosed) {
            isClosed = true;
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
        }
    }

    public interface OnCloseListener {
        void onClose();
    }
}
