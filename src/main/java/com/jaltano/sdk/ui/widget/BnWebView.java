package com.jaltano.sdk.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.webview.BnCommandInterceptListener;
import com.jaltano.sdk.ui.webview.BnExternalInterceptListener;
import com.jaltano.sdk.ui.webview.BnHttpInterceptListener;
import com.jaltano.sdk.ui.webview.BnOnProgressListener;
import com.jaltano.sdk.ui.webview.BnOtherInterceptListener;
import com.jaltano.sdk.ui.webview.BnWebChromeClient;
import com.jaltano.sdk.ui.webview.BnWebFileChoseListener;
import com.jaltano.sdk.ui.webview.BnWebViewClient;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnPackgeManager;
import com.jaltano.sdk.utils.BnWebUtils;
import com.jaltano.sdk.utils.ToastUtils;

import java.net.URLDecoder;

/**
 * fly跳转外部应用
 * http拦截后交给客户端处理
 * bn 指令形如 bn://pclose  bn://chgpwd  bn://copy
 */
public class BnWebView implements BnOnProgressListener, BnCommandInterceptListener, BnWebFileChoseListener, BnHttpInterceptListener, BnOtherInterceptListener, BnExternalInterceptListener {

    /**
     * 登录失败
     */
    public final static String LOGIN_ERROR = "login_error";
    /**
     * 支付
     */
    public final static String PAY = "pay";
    /**
     * 支付详情
     */
    public final static String PAY_DETAILS = "pay_details";
    /**
     * 论坛
     */
    public final static String FORUM = "forum";
    public final static String EXERCOSE = "exercise";
    /**
     * 电话客服
     */
    public final static String TEL_SERVICE = "tel_service";
    /**
     * 论坛-精彩专题
     */
    public final static String BOARD = "board";
    /**
     * 礼包
     */
    public final static String GIFT = "gift";

    /**
     * 更新
     */
    public final static String UPDATA = "update";
    /**
     * 全屏webview
     */
    public final static String FULL_SCREEN = "full_screen";
    /**
     * 隐藏的网页
     */
    public final static String HIDE = "hide";
    /**
     * 个人中心
     */
    public final static String PERSONAL_CENTER = "personal_center";

    /**
     * Used to start activities whenever no fragment is set, and its application context builds the
     * WebView; startAliPay only pays when this is an Activity.
     */
    private Context context;

    /**
     * When set, external intents start through this fragment instead of context, so the fragment's
     * startActivity variants are used.
     */
    private Fragment fragment;
    /**
     * Created once in initView and never replaced, so getWebView always returns the same instance.
     */
    private WebView mWebView;
    private WebSettings mWebSettings;

    private OnBnInterceptListener onBnInterceptListener;
    private OnAccountInterceptListener onAccountInterceptListener;
    private OnExternalInterceptListener onExternalInterceptListener;
    private OnHttpInterceptListener onHttpInterceptListener;
    /**
     * When set, takes over weixin, alipay and other-scheme jumps instead of the built-in intents,
     * and is the only receiver of order_info payloads.
     */
    private OnInterceptLifeListener onInterceptLifeListener;
    private OnProgressListener onProgressListener;
    private OnFileChoseListener onFileChoseListener;
    private OnInterceptPlugin onInterceptPlugin;

    /**
     * 标签，根据标签进行拦截
     */
    private String tag;
    /**
     * 设置超时
     */
    private int timeOut = 15000;
    /**
     * Set only by loadTimeOut and read once by onPageRealFinish to report a timeout instead of a
     * finish; cleared again after every real finish or error.
     */
    private boolean isTimeOut;
    /**
     * onPageStarted sets 1, onPageRealFinish resets to 0 and onPageError sets 2; the timeout
     * runnable acts only while the value is still 1.
     */
    private int loadState = 0;//0空闲，1loading，2load error
    /**
     * Created lazily on the main looper in onPageStarted, so it stays null until a load starts
     * with a positive timeOut.
     */
    private Handler timeHandler;//白屏控制Handler
    /**
     * Runs timeOut milliseconds after the latest onPageStarted; if the page finished or failed in
     * the meantime, loadState is no longer 1 and nothing happens.
     */
    private Runnable timeRunnable = () -> {
        if (loadState == 1) {
            loadTimeOut();
        }
    };

    /**
     * tag is stored before init because initSetting reads it to choose the PAY layout, and
     * httpInterceptResult reads it later on every http link.
     */
    public BnWebView(Context context, String tag) {
        this.context = context;
        this.tag = tag;
        init();
    }

    private void showLog(String msg) {
        BnLog.easyLog("BnWebView", msg);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private void init() {
        initView();
        initSetting();
    }

    /**
     * The WebView is built on the application context rather than the context passed to the
     * constructor.
     */
    private void initView() {
        mWebView = new WebView(context.getApplicationContext());
    }

    /**
     * Settings are applied before the clients are attached, and the same instance is then
     * registered for every client callback.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initSetting() {
        mWebSettings = mWebView.getSettings();
        // 设置支持javascript脚本
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        // 设置user-agent
        String userAgent = mWebSettings.getUserAgentString() + " " + "f23ed13e";
        mWebSettings.setUserAgentString(userAgent);
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        //支付相关布局做自适应处理 避免多屏手机超大布局
        if (PAY.equals(tag)) {
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            mWebSettings.setUseWideViewPort(true);
        }

        mWebSettings.setAllowFileAccess(true);
        // Kept in a field, unlike the chrome client, so cancelAllListener can detach this object
        // from it later.
        bnWebViewClient = new BnWebViewClient(context);
        bnWebViewClient.setBnOtherInterceptListener(this);
        bnWebViewClient.setBnCommandInterceptListener(this);
        bnWebViewClient.setBnHttpInterceptListener(this);
        bnWebViewClient.setBnOnProgressListener(this);
        bnWebViewClient.setBnExternalInterceptListener(this);

        // The chrome client reports file choosing and progress back here; cancelAllListener never
        // clears these two hooks.
        BnWebChromeClient bnWebChromeClient = new BnWebChromeClient();
        bnWebChromeClient.setBnWebFileChoseListener(this);
        bnWebChromeClient.setBnOnProgressListener(this);

        // Remote debugging of web contents follows the host app's debuggable flag, tested as a
        // bitmask on ApplicationInfo.flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mWebView.setWebViewClient(bnWebViewClient);
        mWebView.setWebChromeClient(bnWebChromeClient);
    }

    /**
     * Only hides scroll bars; passing true leaves the current state as it is and does not turn
     * them back on.
     */
    public void setScrollShow(boolean isShow){
        if(!isShow){
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
        }
    }

    /**
     * Loads the string as UTF-8 HTML with a null base URL and a null history URL.
     */
    public void loadData(String data) {
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    //拦截第三方应用跳转，目前只处理微信
    @Override
    public void externalInterceptResult(String extra, String url) {
        // Only the "weixin" extra has a handler; any other extra is logged and ignored.
        showLog("intercept external: " + extra + "   " + url);
        switch (extra) {
            case "weixin":
                interceptFromWx(url);
                break;
            default:
                break;
        }
    }

    /**
     * The returned boolean goes back to BnWebViewClient; true means the url was handed to
     * onHttpInterceptListener under the LOGIN_ERROR, UPDATA or BOARD tag.
     */
    @Override
    public boolean httpInterceptResult(String url) {
        showLog("intercept http: " + url + "   tag: " + tag);

        // tag must not be null here, because a switch on a null String throws
        // NullPointerException.
        switch (tag) {
            case LOGIN_ERROR://登录失败，跳转http到客户端
            case UPDATA://更新
            case BOARD://活动页面
                interceptFromHttp(url);
                return true;
            // PAY deliberately falls through into default, so the url is forwarded to the listener
            // and false is still returned.
            case PAY://支付web，跳转http到客户端，但不拦截
                interceptFromHttp(url);
            default://不拦截
                return false;
        }
    }

    /**
     * Opens the url with ACTION_VIEW; a malformed url or a missing handler activity is caught and
     * only logged, with no toast or report.
     */
    @Override
    public void httpFileEndResult(String url) {
        showLog("intercept file: " + url);
        try {
            Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (fragment != null) {
                fragment.startActivity(openIntent);
            } else {
                context.startActivity(openIntent);
            }
        } catch (Exception e) {
            showLog("intercept file and into app error: " + e.getMessage());
        }
    }
    /**
     * Field for the client built in initSetting; it is non-null once the constructor returns.
     */
    private BnWebViewClient bnWebViewClient;

    @Override
    public void interceptResult(String[] results) {
        // results[1] holds the command name and later elements its arguments; an array shorter
        // than two throws here before any dispatch.
        showLog("intercept bn: " + results[1]);
        switch (results[1]) {
            case "pclose":
                interceptFromClose(results);
                break;
            case "go":
                interceptFromGo(results);
                break;
            case "fly":
                interceptFromFly(results);
                break;
            // outweb shares the fly handler, so both decode results[2] and open it externally.
            case "outweb":
                interceptFromFly(results);
                break;
            case "chgpwd":
                interceptFromChgpwd(results);
                break;
            case "copy":
                interceptFromCopy(results);
                break;
            case "bindtel":
                interceptBindTel(0, results);
                break;
            case "unbindtel":
                interceptBindTel(1, results);
                break;
            case "bindreal":
                interceptRealName();
                break;
            case "logout":
                interceptLogout();
                break;
            case "order_info":
                interceptOrderInfo(results);
                break;
            case "wftmini":
                interceptFromWxMini(results);
                break;
            case "pjump"://跳转指定插件
                interceptMiniPay(results);
                break;
            case "wxlogin"://微信登录
                interceptWxLogin(results);
                break;
            case "pluginwxlogin"://微信登录
                interceptSdkWxLogin(results);
                break;
            case "alipay"://支付宝支付
                interceptAlipay(results);
                break;
            case "openview"://打开SDK全屏webview
                interceptOpenView(results);
                break;
            default:
                break;
        }
    }

    protected void interceptFromWxMini(String[] results) {
        if (onBnInterceptListener != null) {
            onBnInterceptListener.interceptFromWxMini(results);
        }
    }


    /**
     * type 0 comes from bindtel and needs a non-empty results[2]; type 1 comes from unbindtel and
     * always sends an empty string; any other type is ignored.
     */
    protected void interceptBindTel(int type, String[] results) {
        if (onBnInterceptListener == null) {
            return;
        }
        switch (type) {
            case 0: {
                // A length of two or less means no argument was given, which matches the log's "<
                // 3".
                if (results.length <= 2) {
                    showLog("bind tel error, the intercept size < 3");
                    return;
                }
                if (!TextUtils.isEmpty(results[2])) {
                    onBnInterceptListener.interceptBindTel(0, results[2]);
                }
            }
            break;
            case 1: {
                onBnInterceptListener.interceptBindTel(1, "");
            }
            break;
            default:
                return;
        }
    }

    protected void interceptRealName() {
        if (onBnInterceptListener != null) {
            onBnInterceptListener.interceptRealName();
        }
    }

    protected void interceptLogout() {
        if (onBnInterceptListener != null) {
            onBnInterceptListener.interceptLogout();
        }
    }

    /**
     * Needs at least three elements; shorter arrays are logged and reported through uploadEvent
     * instead of reaching the listener.
     */
    protected void interceptOrderInfo(String[] results) {
        if (onInterceptLifeListener == null) {
            return;
        }
        if (results.length >= 3) {
            onInterceptLifeListener.callBackOrderInfo(results[2]);
        } else {
            BnLog.easyLog("BnWebView", "interceptOrderInfo fail, length < 3");
            BnBugCrashUtils.uploadEvent("webvoew-拦截冰鸟订单失败", "拦截url拆分后参数不完整");
        }
    }

    /**
     * Same length rule as interceptOrderInfo: results[2] is passed undecoded as the login payload.
     */
    protected void interceptWxLogin(String[] results) {
        if (onAccountInterceptListener == null) {
            return;
        }
        if (results.length >= 3) {
            onAccountInterceptListener.interceptWxLogin(results[2]);
        } else {
            BnLog.easyLog("BnWebView", "interceptWxLogin fail, length < 3");
            BnBugCrashUtils.uploadEvent("webvoew-拦截微信登录失败", "拦截url拆分后参数不完整");
        }
    }

    protected void interceptSdkWxLogin(String[] results) {
        if (onAccountInterceptListener == null) {
            return;
        }
        if (results.length >= 3) {
            onAccountInterceptListener.interceptPluginWxLogin(results[2]);
        } else {
            BnLog.easyLog("BnWebView", "interceptSdkWxLogin fail, length < 3");
            BnBugCrashUtils.uploadEvent("webvoew-拦截微信登录失败", "拦截url拆分后参数不完整");
        }
    }

    /**
     * With no argument, closes with action 0; "1" and "2" map to actions 1 and 2, and any other
     * value sends nothing.
     */
    protected void interceptFromClose(String[] results) {
        if (onBnInterceptListener == null) {
            return;
        }
        if (results.length <= 2) {
            onBnInterceptListener.interceptClos(0);
            return;
        }
        if (results[2].equals("1")) {
            onBnInterceptListener.interceptClos(1);
        } else if (results[2].equals("2")) {
            onBnInterceptListener.interceptClos(2);
        }
    }

    /**
     * Exactly three elements pass results[2] with a null pageType, and exactly four pass both; any
     * other length, including extra trailing parts, is reported as incomplete.
     */
    protected void interceptFromGo(String[] results) {
        if (onBnInterceptListener == null) {
            return;
        }
        if (results.length == 3) {
            onBnInterceptListener.interceptGo(results[2], null);
        } else if (results.length == 4) {
            onBnInterceptListener.interceptGo(results[2], results[3]);
        } else {
            BnBugCrashUtils.uploadEvent("webvoew-拦截打开隐藏webview失败", "拦截url拆分后参数不完整");
        }
    }

    protected void interceptOpenView(String[] results) {
        if (onBnInterceptListener == null) {
            return;
        }
        if (results.length > 3) {
            String data = null;
            try {
                if (results.length > 4 && !TextUtils.isEmpty(results[4])) {
                    data = URLDecoder.decode(results[4], "utf-8");
                }
                String url = URLDecoder.decode(results[3], "utf-8");
                onBnInterceptListener.interceptOpenView(results[2], url, data);
            } catch (Exception e) {
                e.printStackTrace();
                BnBugCrashUtils.uploadEvent("webvoew-拦截打开全屏webview失败", BnBugCrashUtils.getErrorStack(e));
            }
        } else {
            BnBugCrashUtils.uploadEvent("webvoew-拦截打开全屏webview失败", "拦截url拆分后参数不完整");
        }
    }

    /**
     * 解码url后用外部应用打开
     *
     * @param results
     */
    protected void interceptFromFly(String[] results) {
        // Decoding and startActivity share one try, so a bad encoding or a missing handler
        // activity lands in the same catch and is reported.
        if (results.length > 2) {
            String url = null;
            try {
                url = URLDecoder.decode(results[2], "utf-8");
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (fragment != null) {
                    fragment.startActivity(openIntent);
                } else {
                    context.startActivity(openIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BnBugCrashUtils.uploadEvent("webvoew-拦截打开外部应用失败", BnBugCrashUtils.getErrorStack(e));
            }
        } else {
            BnBugCrashUtils.uploadEvent("webvoew-拦截打开外部应用失败", "拦截url拆分后参数不完整");
        }
    }

    /**
     * results[2] is forwarded as-is, without URL decoding.
     */
    protected void interceptFromChgpwd(String[] results) {
        if (onBnInterceptListener == null) {
            return;
        }
        if (results.length > 2) {
            onBnInterceptListener.interceptChgpwd(results[2]);
        } else {
            BnBugCrashUtils.uploadEvent("webvoew-拦截修改密码失败", "拦截url拆分后参数不完整");
        }
    }

    /**
     * results[2] is URL-decoded first, so "+" and %xx sequences become plain characters; a
     * decoding error skips both the copy and the toast and is reported instead.
     */
    protected void interceptFromCopy(String[] results) {
        if (results.length > 2) {
            try {
                String text = URLDecoder.decode(results[2], "utf-8");
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", text);
                if (clipData != null && clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                }
                ToastUtils.show("复制成功");
            } catch (Exception e) {
                e.printStackTrace();
                BnBugCrashUtils.uploadEvent("webvoew-拦截复制文字到剪切板失败", BnBugCrashUtils.getErrorStack(e));
            }
        } else {
            BnBugCrashUtils.uploadEvent("webvoew-拦截复制文字到剪切板失败", "拦截url拆分后参数不完整");
        }
    }

    /**
     * Passes the whole array, not just the argument, so the plugin listener reads its own indices;
     * nothing happens when onInterceptPlugin is unset.
     */
    private void interceptMiniPay(String[] results) {
        try {
            if (results.length >= 3) {
                if (onInterceptPlugin != null) {
                    onInterceptPlugin.interceptPlugin(results);
                }
            } else {
                BnBugCrashUtils.uploadEvent("webvoew-拦截跳转插件失败", "拦截url拆分后参数不完整");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BnBugCrashUtils.uploadEvent("webvoew-拦截跳转插件失败", BnBugCrashUtils.getErrorStack(e));
        }
    }

    /**
     * A set onInterceptLifeListener gets the still-encoded order string under type "alipay";
     * otherwise startAliPay decodes it and runs the payment here.
     */
    private void interceptAlipay(String[] results) {
        try {
            if (results.length >= 3) {
                if (onInterceptLifeListener != null) {
                    onInterceptLifeListener.interceptActivon("alipay",results[2]);
                } else {
                    startAliPay(results[2]);
                }
            } else {
                BnBugCrashUtils.uploadEvent("webvoew-拦截跳转支付宝失败", "拦截url拆分后参数不完整");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BnBugCrashUtils.uploadEvent("webvoew-拦截跳转支付宝失败", BnBugCrashUtils.getErrorStack(e));
        }
    }

    /**
     * payV2 always runs on a newly started thread, never on the caller's, and its result is
     * discarded; if context is not an Activity, nothing happens after decoding.
     */
    private void startAliPay(final String orderInfo) throws Exception {
        Runnable payRunnable = () -> {
            try {
                //url解码成字符串
                String dataStr = URLDecoder.decode(orderInfo, "UTF-8");
                if (context instanceof Activity) {
                    PayTask alipay = new PayTask((Activity) context);
                    alipay.payV2(dataStr, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BnBugCrashUtils.uploadEvent("webvoew-拦截跳转支付宝失败", BnBugCrashUtils.getErrorStack(e));
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * With a fragment, the intent starts only while fragment.isAdded(), so a detached fragment
     * drops the jump silently; without one, context starts it directly.
     */
    protected void interceptFromWx(String url) {
        if (onInterceptLifeListener != null) {
            onInterceptLifeListener.interceptActivon("weixin",url);
        } else {
            try {
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                //fragment环境下通过fragment启动，结果回调到fragment
                if (fragment !=null){
                    if (fragment.isAdded()){
                        fragment.startActivityForResult(openIntent, 0x33);
                    }
                } else{
                    context.startActivity(openIntent);
                }
            } catch (Exception e) {
                ToastUtils.show("打开微信App失败");
                BnBugCrashUtils.uploadEvent("webvoew-拦截跳转微信失败", BnBugCrashUtils.getErrorStack(e));
            }
        }
    }

    /**
     * Any status other than "not_installed" counts as available, including unexpected values.
     */
    private boolean isWxClientAvailable(Context context) {
        String status = BnPackgeManager.isInstalledApp(context, "com.tencent.mm");
        switch (status) {
            case "not_installed":
                return false;
            default:
                return true;
        }
    }

    /**
     * Silently does nothing when no http listener is registered, even though httpInterceptResult
     * may still return true.
     */
    protected void interceptFromHttp(String url) {
        if (onHttpInterceptListener != null) {
            onHttpInterceptListener.interceptHttp(url);
        }
    }

    /**
     * The setters only store references, so a change takes effect at the next interception, and
     * passing null turns the matching commands off.
     */
    public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener) {
        this.onBnInterceptListener = onBnInterceptListener;
    }

    public void setOnAccountInterceptListener(OnAccountInterceptListener onAccountInterceptListener) {
        this.onAccountInterceptListener = onAccountInterceptListener;
    }

    public void setOnExternalInterceptListener(OnExternalInterceptListener onExternalInterceptListener) {
        this.onExternalInterceptListener = onExternalInterceptListener;
    }

    public void setOnHttpInterceptListener(OnHttpInterceptListener onHttpInterceptListener) {
        this.onHttpInterceptListener = onHttpInterceptListener;
    }

    public void setOnInterceptLifeListener(OnInterceptLifeListener onInterceptLifeListener) {
        this.onInterceptLifeListener = onInterceptLifeListener;
    }

    public void setOnFileChoseListener(OnFileChoseListener onFileChoseListener) {
        this.onFileChoseListener = onFileChoseListener;
    }

    public void setOnInterceptPlugin(OnInterceptPlugin onInterceptPlugin) {
        this.onInterceptPlugin = onInterceptPlugin;
    }

    /**
     * Each start removes any pending runnable and posts it again, so only the latest start is
     * timed; with the default 15000, loadTimeOut runs 15 s later unless a real finish comes first.
     * A timeOut of zero or less disables timing.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadState = 1;
        if (timeOut > 0) {
            if (timeHandler == null) {
                timeHandler = new Handler(Looper.getMainLooper());
            }
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.postDelayed(timeRunnable, timeOut);
        }
        if (onProgressListener != null) {
            onProgressListener.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Only forwards the event; the timer is cleared in onPageRealFinish, not here.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (onProgressListener != null) {
            onProgressListener.onPageFinished(view, url);
        }
    }

    /**
     * 超过一定时间未做处理停止加载页面
     */
    private void loadTimeOut() {
        // isTimeOut is set before stopping so that the next onPageRealFinish reports onPageTimeOut
        // instead of a normal finish.
        isTimeOut = true;
        this.mWebView.stopLoading();
    }

    @Override
    public void onPageRealFinish(WebView view) {
        // State 0 means no load is pending, so repeated real-finish calls are ignored; state 2
        // from an error still passes.
        if (loadState == 0) {
            return;
        }
        loadState = 0;
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }
        if (onProgressListener != null) {
            if (isTimeOut) {
                onProgressListener.onPageTimeOut();
            } else {
                onProgressListener.onPageRealFinish(view);
            }
        }
        isTimeOut = false;
    }

    @Override
    public void onPageError(WebView view) {
        // The timer is not removed here; a pending run finds loadState at 2 and does nothing.
        loadState = 2;
        if (onProgressListener != null) {
            onProgressListener.onPageError(view);
        }
        isTimeOut = false;
    }

    @Override
    public void telInterceptResult(String tel) {
        // The string is used unchanged as the dial URI; unlike the other launches, exceptions from
        // startActivity are not caught here.
        showLog("intercept tel: " + tel);
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
        if (fragment == null) {
            context.startActivity(intent);
        } else {
            fragment.startActivity(intent);
        }
    }

    @Override
    public void otherInterceptResult(String url) {
        showLog("intercept other: " + url);

        // With a life listener set it receives the url under type "other"; otherwise the url is
        // opened directly and failures are logged and reported.
        if (onInterceptLifeListener != null) {
            onInterceptLifeListener.interceptActivon("other",url);
        } else {
            //非http和https的外部应用
            try {
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (fragment != null) {
                    fragment.startActivity(openIntent);
                } else {
                    context.startActivity(openIntent);
                }
            } catch (Exception e) {
                showLog("intercept other and into app error: " + e.getMessage());
                BnBugCrashUtils.uploadEvent("webvoew-拦截跳转其它应用失败", BnBugCrashUtils.getErrorStack(e));
            }
        }


    }

    @Override
    public void getFile(String fileType, ValueCallback uploadFile) {
        // Only acts when a fragment is set or context is an Activity; otherwise uploadFile is
        // never handed on.
        if (fragment != null) {
            BnWebUtils.getInstance().fragmentToFile(fragment, fileType, uploadFile);
        } else if (context instanceof Activity) {
            //activity中调用则fragment为空
            BnWebUtils.getInstance().fragmentToFile(fragment, fileType, uploadFile);
        }
    }

    /**
     * Detaches this object from the five BnWebViewClient hooks; the chrome client keeps its file
     * and progress listeners, so its progress callbacks can still arrive.
     */
    public void cancelAllListener() {
        this.bnWebViewClient.setBnOtherInterceptListener(null);
        this.bnWebViewClient.setBnCommandInterceptListener(null);
        this.bnWebViewClient.setBnHttpInterceptListener(null);
        this.bnWebViewClient.setBnOnProgressListener(null);
        this.bnWebViewClient.setBnExternalInterceptListener(null);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Read at the next onPageStarted, so a change does not affect a timer already posted; zero or
     * below disables the timeout.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public interface OnBnInterceptListener {
        void interceptClos(int action);

        void interceptGo(String url, String pageType);

        void interceptOpenView(String pageType, String url, String title);

        void interceptChgpwd(String url);

        void interceptRealName();

        void interceptLogout();

        void interceptFromWxMini(String[] results);

        void interceptBindTel(int type, String data);
    }

    public interface OnAccountInterceptListener {
        void interceptWxLogin(String json);
        void interceptPluginWxLogin(String json);
    }

    public interface OnExternalInterceptListener {
    }

    public interface OnHttpInterceptListener {
        void interceptHttp(String url);
    }

    public interface OnFileChoseListener {
        void getFile(ValueCallback uploadFile);

    }

    public interface OnInterceptLifeListener {
        /***
         * 通知activity处理拦截到的跳转
         * @param type weixin、alipay 或 other
         * @param url 微信跳转URL，支付宝为订单数据
         * */
        void interceptActivon(String type, String url);

        void callBackOrderInfo(String info);
    }

    /**
     * onPageStarted and onPageFinished mirror the client, while onPageRealFinish, onPageTimeOut
     * and onPageError follow the loadState handling, so exactly one of the last two is reported
     * per real finish.
     */
    public interface OnProgressListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onPageRealFinish(WebView view);

        void onPageTimeOut();

        void onPageError(WebView view);
    }

    public interface OnInterceptPlugin {
        /*回调后跳转插件*/
        void interceptPlugin(String[] results);
    }
}
