// Stand-in for the platform's outside online billing: never takes money; answers unpaid (33) unless a test calls setPaid(true), then paid (32).
package com.jaltano.sdk.stub;

import android.os.Handler;
import android.os.Looper;

public class BillingService {

    public static final int CODE_PAID = 32;
    public static final int CODE_UNPAID = 33;
    private static volatile boolean paid;

    public interface PayListener {
        void onPayResult(int code, String msg);
    }

    /**
     * 仅供测试自己调用
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Answers on the main thread after the call returns, as the real billing UI does.
     */
    public static void pay(int amount, PayListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (amount <= 0) {
                listener.onPayResult(0, "订单金额错误");
            } else if (paid) {
                listener.onPayResult(CODE_PAID, "支付成功");
            } else {
                listener.onPayResult(CODE_UNPAID, "支付未完成");
            }
        });
    }
}
