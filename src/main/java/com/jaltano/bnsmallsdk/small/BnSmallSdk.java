/*
 * Acts as the single entry point a host game calls for start-up, ads, sharing, vibration, network
 * and server-time queries, cloud saves, payments and activity lifecycle events. Nearly every
 * public method logs its call, checks the global feature switch and then hands the work to one
 * shared BnSmallController, with results delivered through ICallBack. The switch starts as true
 * and is refreshed only inside init, so calls made before init are not gated. Blocked requests
 * usually answer result code 0 with a JSON message built by the controller. Lifecycle callbacks,
 * exit, uploadGame and the permission request skip the switch and always forward.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.buy.manager.BuyManager;
import com.jaltano.bnsmallsdk.utils.CpDownloadHelper;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach it only through getInstance, since the constructor is private.
 */
public class BnSmallSdk {

    /**
     * Volatile ensures a thread that sees a non-null reference in the unlocked first check also
     * sees the controller fully built by the constructor.
     */
    private static volatile BnSmallSdk bnSmallSdk;
    /**
     * Created once in the constructor and never reassigned here, so every method works against the
     * same controller and whatever state it holds.
     */
    private BnSmallController mBnSmallController ;
    //BnSmallSdk所有接口的开关 true为开放所有功能，false为屏蔽所有功能
    private boolean allSdkSwitch = true;

    /**
     * Builds the controller and runs initSdkType right away, so that step happens on first
     * getInstance, before the host calls init.
     */
    private BnSmallSdk(){
        if(mBnSmallController == null){
            mBnSmallController = new BnSmallController();
        }
        mBnSmallController.initSdkType();
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both passed the first check from each building their own
     * instance.
     */
    public static BnSmallSdk getInstance(){
        if(bnSmallSdk == null) {
            synchronized (BnSmallSdk.class) {
                if(bnSmallSdk == null){
                    bnSmallSdk = new BnSmallSdk();
                }
            }
        }
        return bnSmallSdk;
    }

    /**********************************************************************/
    /**********************************************************************/
    /********************************SDK接口*******************************/
    /**********************************************************************/
    /**********************************************************************/
    /**
     * SDK初始化
     *
     * @param activity 调用SDK的Activity
     */
    public void init(Activity activity, HashMap<String,Object> gameParams, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk init");
        // The context is stored before the callback check, so even a call with a null callback
        // leaves the manager holding this activity.
        BnSmallManager.getInstance().setContext(activity);
        // A null callback ends init here, skipping sdkInit, game parameters, the switch refresh
        // and initData, so allSdkSwitch keeps its default of true.
        if(callBack == null){
            return;
        }
        if(mBnSmallController != null){
            // Game parameters are stored right after sdkInit, before the switch is read, and
            // getAppId is only checked after that.
            mBnSmallController.sdkInit(activity);
            BnSmallManager.getInstance().setGameParams(gameParams);
            // The only place the switch is refreshed; if it comes back false, every gated method
            // afterwards answers with the prohibition message instead of doing work.
            allSdkSwitch = SdkUtils.getAllSwitch();
            if(!allSdkSwitch){
                SmallLog.show("BnSmallSdk", "close all function");
                callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
                return;
            }
            // An empty or null appId stops init with code 0, so initData runs only once both the
            // switch and the appId checks have passed.
            if(TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())){
                SmallLog.show("BnSmallSdk", "init error, appId is null");
                callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_appid_null)));
                return;
            }
            // Result reporting for a successful start-up is left to initData, which receives the
            // caller's callback.
            mBnSmallController.initData(callBack);
        }else{
            // Fallback failure reply built by hand with a "msg" key, for the branch where no
            // controller exists to format one.
            JSONObject object = new JSONObject();
            try {
                object.put("msg", "初始化失败，未知错误");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBack.result(0, object);
        }
    }

    /**
     * 请求运行许可
     */
    public void onRequestRunPermission(Activity activity, List<String> permissionList, ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk onRequestRunPermission");
        if(mBnSmallController != null){
            // Uses the passed activity for sdkInit, unlike most later calls, which use the stored
            // application context. This method has no switch check.
            mBnSmallController.sdkInit(activity);
            mBnSmallController.onRequestRunPermission(activity, permissionList, callBack);
        }
    }

    /**
     * 获取广告素材
     *
     * @param adPosId 广告位ID
     * @param params 接口所需的参数
     * @param callBack 需要回调过程函数或结果函数
     */
    public void loadingAd(String adPosId, HashMap<String,Object> params, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk loading Ad");
        // Before init has run the switch is still true, so this gate only blocks ads once init has
        // read a false value. The caller's callback must be non-null here.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "show AD error, do not open switch");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        // TextUtils.isEmpty treats both null and "" as missing, so either answers code 0 with the
        // ad-id-required message and never reaches the controller.
        if(TextUtils.isEmpty(adPosId)){
            SmallLog.show("BnSmallSdk", "loading AD error, adpos_id is null");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
            return ;
        }
        if (mBnSmallController != null) {
            mBnSmallController.loadingAd(adPosId, params, callBack);
        }else{
            SmallLog.show("BnSmallSdk", "controller is null");
            callBack.result(0, mBnSmallController.setMsgToData("未知错误，请稍后重试"));
        }
    }

    /**
     * 打开广告
     *
     * @param adPosId 广告位ID
     * @param params 接口所需的参数
     * @param callBack 需要回调过程函数或结果函数
     */
    public void showAd(String adPosId, HashMap<String,Object> params, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk show Ad");
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "show AD error, do not open switch");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        // Same checks and order as loadingAd: switch first, then an empty ad position id.
        if(TextUtils.isEmpty(adPosId)){
            SmallLog.show("BnSmallSdk", "show AD error, adpos_id is null");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
            return ;
        }
        if (mBnSmallController != null) {
            mBnSmallController.showAd(adPosId, params, callBack);
        }
    }


    /**
     * 分享文本
     */
    public synchronized void share(String content, ICallBack callBack) {
        // The method is synchronized on the singleton, so two share calls run one after the other,
        // not at the same time.
        SmallLog.show("BnSmallSdk", "sdk share");
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if (mBnSmallController != null) {
            mBnSmallController.share(content ,callBack);
        }
    }

    /**
     * 退出游戏
     */
    public void exit(Activity activity, ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk exit");
        // Exit ignores the feature switch, so the host can always finish the game through the SDK.
        if(mBnSmallController != null){
            mBnSmallController.exit(activity, callBack);
        }
    }

    /**
     * 震动
     */
    public void shake(int millisecond, String strength){
        SmallLog.show("BnSmallSdk", "sdk shake");
        // With the switch off, shake simply returns: there is no callback to tell the caller
        // nothing happened.
        if(!allSdkSwitch){
            return ;
        }
        if(mBnSmallController != null){
            // sdkInit is repeated with the application context stored by init, so shake does not
            // depend on an activity the caller passes.
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.shake(millisecond, strength);
        }
    }

    /**
     * 网络状态
     */
    public void sdkNetworkState(Activity activity, ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk get network state");
        // Gated like the other query methods; the activity goes on to the controller only when the
        // switch is on.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.sdkNetworkState(activity, callBack);
        }
    }

    /**
     * 获取服务器时间
     */
    public void sdkGetServiceTime(ICallBack callBack){
        // The server-time request is passed to the controller unchanged, and the callback is used
        // only to report a blocked call.
        SmallLog.show("BnSmallSdk", "sdk get service time");
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.getServiceTime(callBack);
        }
    }


    /**
     * 设置被挤下线接口
     */
    public void setOnOfflineListener(ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk get setOnOfflineListener time");
        // Installs the offline listener only while the switch is on; a blocked call answers at
        // once with code 0.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.setOnOfflineListener(callBack);
        }
    }

    /**
     * 上传游戏数据
     * @param gameInfo 游戏数据
     */
    public void uploadGame(HashMap<String,Object> gameInfo){
        SmallLog.show("BnSmallSdk", "sdk uploadGame");
        // Logs the parameters only when present. A null map is still passed on to the controller,
        // and this path has no switch check.
        if(gameInfo != null){
            SmallLog.show("BnSmallSdk", "sdk uploadGame " + gameInfo.toString());
        }
        if(mBnSmallController != null){
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.uploadGame(gameInfo);
        }
    }

    /**
     * 用外部应用打开网址
     */
    public void openOutsideApp(Activity activity, String url){
        // Fires a plain view intent from the given activity without any switch check. Any
        // exception, such as no installed app able to open the link, is printed and dropped, so
        // the caller gets no signal of failure.
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 便捷下载
     */
    public void easyDownload(Activity activity, HashMap<String,Object> gameInfo, ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk easyDownload");
        // The download itself runs in CpDownloadHelper, not the controller, but it starts only
        // when a controller exists, so sdkInit always runs first.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            CpDownloadHelper.getInstance().easyDownload(activity,gameInfo, callBack);
        }
    }

    /**
     * 保存游戏的存档信息
     */
    public void saveGameData(String saveInfo, ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk saveGameData");
        // The save, load, force-upload and server-fetch methods below share one pattern: switch
        // gate, sdkInit with the application context, then the matching controller call with the
        // caller's callback.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.saveGameData(saveInfo, callBack);
        }
    }

    /**
     * 获取游戏的存档信息
     */
    public void getGameData(ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk getGameData");
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.getGameData(callBack);
        }
    }

    /**
     * 强制保存游戏存档
     */
    public void forceUpGameData(String objectId, String gameData, ICallBack callBack){
        // Passes the objectId and game data to the controller unchanged; they are not checked
        // here.
        SmallLog.show("BnSmallSdk", "sdk forceUpGameData");
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.forceUpGameData(objectId, gameData, callBack);
        }
    }

    /**
     * 获取服务器端的游戏存档
     */
    public void getSerivceGameData(String objectId, ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk getSerivceGameData");
        // The server-side save is looked up by the caller's objectId, which goes to the controller
        // unchanged.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.getSerivceGameData(objectId, callBack);
        }
    }


    /**********************************************************************/
    /**********************************************************************/
    /********************************支付相关*******************************/
    /**********************************************************************/
    /**********************************************************************/
    public void getProductList(Activity activity, ProductCallBack callBack){
        // Goes straight to BuyManager, bypassing both the feature switch and the controller.
        SmallLog.show("BnSmallSdk", "sdk getProductList start");
        BuyManager.getInstance().getInAppCurrency(callBack);
    }
    /**
     * 支付
     */
    public void buy(Activity activity, PayOrderInfo orderInfo, ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk buy start");
        // Payment is refused with code 0 while the switch is off; otherwise the order goes to the
        // controller with the calling activity.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.buy(activity, orderInfo ,callBack);
        }
    }
    /**
     * 补单接口
     */
    public void sendProduct(Activity activity, String jsonStr){
        SmallLog.show("BnSmallSdk", "sdk sendProduct start");
        // Order repair fails silently when the switch is off: only a log line records that the
        // JSON string was dropped.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.sendProduct(activity, jsonStr);
        }
    }

    /**
     * 设置补单监听
     */
    public void setOnRepairListener(OnRepairOrderListener listener){
        SmallLog.show("BnSmallSdk", "sdk sendProduct start");
        // With the switch off the listener is not registered and nothing tells the caller, so
        // repaired orders will not reach it.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.setOnRepairListener(listener);
        }
    }


    /**
     * 商品信息
     * @param productList sku的集合
     */
    public void getSubProductInfo(List<String> productList, ICallBack callBack){
        // Like getProductList, queries BuyManager directly for the given SKU list with no switch
        // check.
        SmallLog.show("BnSmallSdk", "sdk getSubProductInfo start");
        BuyManager.getInstance().querySubProductInfo(productList, callBack);
    }

    /**
     * 打开商店
     */
    public void openShopping(Activity activity, String shopId, ICallBack callBack){
        SmallLog.show("BnSmallSdk", "sdk openShopping start");
        // When blocked, this method and addMoney answer code 0 with null data, not the prohibition
        // message the other gated methods send, so callers must allow a null result here.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, null);
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.openShopping(activity, shopId, callBack);
        }
    }
    /**
     * 进行充值
     * @param addOrderParam add_order参数
     */
    public void addMoney(Activity activity, String addOrderParam, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk addMoney start");
        // The add_order parameter string goes on to the controller unchanged; only the switch is
        // checked first.
        if(!allSdkSwitch){
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, null);
            return ;
        }
        if(mBnSmallController != null){
            mBnSmallController.addMoney(activity, addOrderParam, callBack);
        }
    }






    /**********************************************************************/
    /**********************************************************************/
    /********************************生命周期*******************************/
    /**********************************************************************/
    /**********************************************************************/
    public void onCreate(Activity activity){
        // The lifecycle methods below ignore the feature switch and pass the activity straight to
        // the controller, so the host must call each one from its own matching activity callback
        // for the controller to see the events.
        SmallLog.show("BnSmallSdk", "onCreate");
        if(mBnSmallController != null){
            mBnSmallController.onCreate(activity);
        }
    }

    public void onStart(Activity activity){
        SmallLog.show("BnSmallSdk", "onStart");
        if(mBnSmallController != null){
            mBnSmallController.onStart(activity);
        }
    }

    public void onRestart(Activity activity){
        SmallLog.show("BnSmallSdk", "onRestart");
        if(mBnSmallController != null){
            mBnSmallController.onRestart(activity);
        }
    }

    public void onResume(Activity activity){
        SmallLog.show("BnSmallSdk", "onResume");
        if(mBnSmallController != null){
            mBnSmallController.onResume(activity);
        }
    }

    public void onPause(Activity activity){
        SmallLog.show("BnSmallSdk", "onPause");
        if(mBnSmallController != null){
            mBnSmallController.onPause(activity);
        }
    }

    public void onStop(Activity activity){
        SmallLog.show("BnSmallSdk", "onStop");
        if(mBnSmallController != null){
            mBnSmallController.onStop(activity);
        }
    }

    public void onDestroy(Activity activity){
        SmallLog.show("BnSmallSdk", "onDestroy");
        if(mBnSmallController != null){
            mBnSmallController.onDestroy(activity);
        }
    }

    /**
     * Delivers the new intent to the controller along with the activity it arrived on.
     */
    public void onNewIntent(Activity activity, Intent intent){
        SmallLog.show("BnSmallSdk", "onNewIntent");
        if(mBnSmallController != null){
            mBnSmallController.onNewIntent(activity, intent);
        }
    }

    /**
     * Passes the focus flag on unchanged, with no switch check.
     */
    public void onWindowFocusChanged(Activity activity, boolean hasFocus){
        SmallLog.show("BnSmallSdk", "onWindowFocusChanged");
        if(mBnSmallController != null){
            mBnSmallController.onWindowFocusChanged(activity, hasFocus);
        }
    }

    /**
     * Request and result codes go to the controller untouched; this class does not filter which
     * requests belong to the SDK.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        SmallLog.show("BnSmallSdk", "onActivityResult");
        if(mBnSmallController != null){
            mBnSmallController.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Permission results go to the controller, which can then match them with requests made
     * through onRequestRunPermission.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        SmallLog.show("BnSmallSdk", "onRequestPermissionsResult");
        if(mBnSmallController != null){
            mBnSmallController.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

}
