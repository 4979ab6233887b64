/*
 * Gathers the SDK's shared constants: ad channel ids, request and response field keys, server
 * endpoint URLs, local file paths, status codes, request codes and vibration strengths. Every
 * field is implicitly public static final, and each int or String value is a constant expression,
 * so compilers copy the values into the classes that use them. Changing a value therefore needs
 * every user recompiled. Several numeric groups reuse 0 and 1, so a bare int does not show which
 * group it belongs to.
 */
package com.jaltano.bnsmallsdk.small;

/**
 * Declared as an interface, so any class that implements it can use these names without the
 * Constant prefix.
 */
public interface Constant {

    int BN_AD_CHANNEL_CSJ = 1;//穿山甲广告
    int BN_AD_CHANNEL_GDT = 2;//广点通广告
    int BN_AD_CHANNEL_BN = 3;//自有广告
    int BN_AD_CHANNEL_FACEBOOK = 4;//facebook广告
    int BN_AD_CHANNEL_GOOGLE = 5;//google广告

    /**
     * The upload error codes start at 11, so they do not clash with the ad channel ids 1 to 5.
     */
    int BNQD_UPLOAD_ERROR_LOGIC = 11;
    int BNQD_UPLOAD_ERROR_HTTP = 12;

    String BN_FILE_KEY_ISSIGNUP = "isSignUp";
    String HTTP = "http";
    String HTTPS = "https";
    String MSG = "msg";
    String CODE = "code";
    String DATE = "data";
    String TIME = "time";
    String BN_BUNDLE = "bn_bundle";
    String BN_SMALL_UID_SIGN = "BN_SMALL_UID_SIGN";
    String BN_SMALL_UID_KEYS = "BN_SMALL_UID_KEYS";
    String BN_SMALL_LOG_LEVEL = "BN_SMALL_LOG_LEVEL";
    String BN_ORIENTATION = "orientation";
    String BN_SMALL_BUGLY_ID = "BN_SMALL_BUGLY_ID";
    String BN_SMALL_SECRET = "BN_SMALL_SECRET";

    String BN_SMALL_UID = "small_uid";
    String REWARD_AD_DATA = "reward_ad_data";
    String AMOUNT = "money";

    String OAID = "oaid";
    String NOTIFY_URL = "notify_url";
    String APP_ID = "app_id";
    String AND_ID = "and_id";
    String PAY_TYPE = "pay_type";
    String PRODUCT_ID = "commodity_id";
    String PRODUCT_NAME = "commodity";
    String CHANNEL = "channel";
    String SIGN = "sign";
    String ORDER_SN = "order_sn";
    String ERR = "err";
    /**
     * These ad upload types reuse the values 1 and 2 from the ad channel ids, so an int alone
     * cannot tell the two groups apart.
     */
    int UPLOAD_AD_TYPE_MOVE = 1;//移动端广告
    int UPLOAD_AD_TYPE_SPLASH = 2;//开屏广告
    String AD_ID = "ad_id";
    String AD_DATA = "ad_data";
    String LEAVE_TIME = "leave_time";
    String PLAY_TIMES = "play_times";
    String DEVICE_ID = "device_id";
    String REWARD = "reward";


    String AD_TYPE = "ad_type";
    String CLICK = "click";
    String VIEW = "view";
    String LOAD = "load";
    String UPLOAD_ADUNION = "adunion";
    String UPLOAD_ADUNIONAD = "adunionad";
    String UPLOAD_REPORT_TIME = "report_time";
    String UPLOAD_REQ_TIME = "req_time";
    String UPLOAD_AD = "ad";
    String UPLOAD_DUR = "dur";
    String UPLOAD_EXTRA = "extra";
    String UPLOAD_EVENT = "event";
    String UPLOAD_TYPE = "type";
    String UPLOAD_SHAREREQ = "sharereq";
    String UPLOAD_SHARESUCC = "sharesucc";

    String ADUNION_ADID = "adunion_adid";
    String ADUNION_ID = "adunion_id";
    String ADPOS_ID = "adpos_id";

    String UID = "uid";
    String CP_ORDER_ID = "cp_trade_sn";
    String IMEI = "imei";
    String OSV = "osv";
    String SKDV = "sdkv";


    String OS = "os";
    String GV = "gv";
    String DN = "dn";
    String REQ = "req";
    String LOGIN = "login";
    String LIFEID = "lifeid";
    String BNSYCVERSION = "bnsycVERSION";
    String AppID = "AppID";
    String AppName = "AppName";
    String COVER = "cover";
    String PACKGENAME = "packgeName";

    String TEL = "tel";
    String STATE = "state";

    /**
     * Every endpoint below except URL_HTTP_GOLD is this base plus a path. The joins are
     * compile-time constants, so changing the base host changes all of them at once.
     */
    String URL_HTTP_BASE = "https://api.gamesdk.example";
    /**
     * A complete URL on its own host; it does not depend on URL_HTTP_BASE.
     */
    String URL_HTTP_GOLD = "https://gold.minigame.example/light-game-api/act-user/gold";
    String URL_HTTP_DAILY_BASE = "https://stats.gamesdk.example";

    //检查初始化配置
    String URL_INIT = URL_HTTP_BASE + "/light-game-api/initial";
    //检查渠道服务器数据同步状态
    String URL_GET_SERIALIZE = URL_HTTP_BASE + "/light-game-api/date-persistence";

    //保存渠道服务器数据
    String URL_SAVE_SERIALIZE = URL_HTTP_BASE + "/light-game-api/date-persistence";

    //下单
    String URL_ORDER = URL_HTTP_BASE + "/light-game-api/unified-order";
    //查询渠道订单
    String URL_QUERY_ORDER = URL_HTTP_BASE + "/light-game-api/push-olog";
    //通知渠道道具下发接口
    String URL_SEND_PRODUCT = URL_HTTP_BASE + "/light-game-api/notify-order";

    //获取广告配置
    String URL_AD = URL_HTTP_BASE + "/light-game-api/ads/obtain";
    /**
     * A sibling path of URL_AD, with the suffix -v2.
     */
    String URL_AD_V2 = URL_HTTP_BASE + "/light-game-api/ads/obtain-v2";

    //获取分享配置
    String URL_SHARE = URL_HTTP_BASE + "/light-game-api/share/info";

    //实名
    String URL_REAL_NAME = URL_HTTP_BASE + "/light-game-api/user/real-name-verification";

    //获取应用记录
    String URL_USER_RECORD = URL_HTTP_BASE + "/light-game-api/renew/user-record";

    //获取服务器当前时间
    String URL_GET_SERVICETIME = URL_HTTP_BASE + "/light-game-api/service-time";

    //获取渠道商品列表
    String URL_PRODUCT_LIST = URL_HTTP_BASE + "/light-game-api/get-currency";

    //=====统计========
    String RID = "rid";
    String ICON = "icon";
    String RN = "rn";
    String ST = "st";
    String RL = "rl";
    String SA_GR = "sa_gr";
    String VIDEO = "video";
    String LIMITTIME = "limitTime";
    String SHOWTIME = "showTime";
    /**
     * Has the same value, "dur", as UPLOAD_DUR, so either name yields the same key.
     */
    String DUR = "dur";

    String COLOSE_WEB = "pclose";
    String FLY_WEB = "fly";
    String CHGPWD_WEB = "chgpwd";
    String GO_WEB = "go";

    String COPY_WEB = "copy";
    String WEIXIN = "weixin";

    /**
     * All five codes are different, so a result handler can switch on them without ambiguity.
     */
    int INSTALL_CP_REQUEST = 417;//安装其他应用请求码
    int INSTALL_REQUEST = 50;//安装包请求码
    int INTENT_WX = 51;//调用微信
    int INTENT_PHOTO = 52;//调用相册
    int INTENT_OUT = 53;//调用其他


    String INTERCEPT = "f23ed13e";
    //保存渠道登录信息本地文件名称
    String FILENAME_LOGIN = "login";
    //保存bn内部信息本地文件
    String FILENAME_JALTANO = "jaltano";
    //保存服务器同步缓存数据文件
    String FILENAME_SYNCACHE = "jaltano/syncache";
    //保存统计信息本地文件
    String FILENAME_DAILY = "jaltano/daily";
    //保存bn内部用户信息本地文件
    String FILENAME_USERINFO = "userinfo";
    //保存bn内部用户信息本地文件
    String FILENAME_USER = "jaltano/user";
    //保存事件相关信息本地文件
    String FILENAME_LOG = "log";
    //记录广告对象时的缓存文件夹
    String FILENAME_AD = "/Ad";
    /**
     * FILENAME_AD starts with a slash, so plain concatenation gives "jaltano/Ad/bnfloat" and
     * "jaltano/Ad/reward". Without the slash it would give "jaltanoAd/bnfloat".
     */
    String FILENAME_AD_BNFLOAT = FILENAME_JALTANO + FILENAME_AD + "/bnfloat";
    String FILENAME_AD_REWARD = FILENAME_JALTANO + FILENAME_AD + "/reward";
    String FILENAME_UPDATE = "update";
    String FILENAME_TOUTIAOAD = "toutiaoAd";

    String PATH_app_log_config = "bnsdk/config/app_log_config.json";
    String PATH_bn_config = "bnsdk/config/bn_config.json";

    /**
     * Lives under a different root folder, "yhsdk", from the two bnsdk config paths above.
     */
    String PATH_permission_config = "yhsdk/config/permission_config.json";

    int CODE_ERROR = 0;
    int CODE_SUCCESS = 1;


    //========================== 订单状态  ==============================
    int VN_ERROR = 0;
    int VN_SUCCESS = 1;
    int VN_CLOSE = 2;


    //========================== cp订单状态  ==============================
    int CP_ERROR = 0;
    int CP_SUCCESS = 1;
    int CP_CHILD = 2;

    // ========================== Shop 支付状态 ================================
    int SHOP_LOGIN = 0;
    int SHOP_COLOSE = 1;
    int SHOP_ERROR = 2;


    // ========================== 服务端返回类型 ================================
    String N_PACKAGE_NAME = "packageName";
    String N_TOKEN = "token";
    String N_ORDER_ID = "orderId";
    String N_PRODUCT_ID = "productId";


    //云控参数
    String BN_SWITCH_CSJ_SDK = "BN_SWITCH_CSJ_SDK";
    String BN_SWITCH_GDT_SDK = "BN_SWITCH_GDT_SDK";
    String BN_SWITCH_GOOGLE_SDK = "BN_SWITCH_GOOGLE_SDK";
    String BN_SWITCH_FACEBOOK_SDK = "BN_SWITCH_FACEBOOK_SDK";


    //=======================渠道相关=====================
    String CHANNEL_CLASS_NAME = "com.jaltano.channel.ChannelSdkManager";
    String IS_GDT_SDK = "BN_IS_GDT_SDK";
    String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";
    String IS_XIAO_MI_SDK = "BN_IS_XIAO_MI_SDK";

    /**
     * A nested interface is implicitly static; callers reach it as Constant.Channel.
     */
    interface Channel {
        int C_INIT_ERROR = 0;
        int C_INIT_SUCCESS = 1;
        /**
         * At -2, NO_CHANNEL lies outside the 0/1 init results, so it cannot be mistaken for a
         * success or failure.
         */
        int NO_CHANNEL = -2;
    }

    String BN_KEY_AMOUNT = "amount";
    String BN_KEY_VERIFY = "verify";
    String BN_KEY_NAMD = "namd";

    //角色相关
    String ROLE_ID = "role_id";//角色ID
    String ROLE_NAME = "role_name";//角色名
    String SERVER_ID = "server";//服务器ID
    String CONTENT = "content";//角色信息
    String EXTRA = "extra";




    // 数据库字段
    String DB_TIME = "time";//订单生成时间
    /**
     * Same string as USER_ID ("user_id").
     */
    String DB_UID = "user_id";// 用户的唯一ID
    String DB_PRODUCT_ID = "product_id";// 支付的商品ID
    String DB_ORDER_STATE = "order_state"; //订单支付状态
    String DB_ORDER_ID = "order_id";// 订单号


    String GOLD = "gold";
    String USERINFO = "userinfo";
    /**
     * Equal to DB_UID, so both names give the same key.
     */
    String USER_ID = "user_id";
    String U_ORDER_INFO = "u_order_info";
    /**
     * Equal to UPLOAD_TYPE ("type"); EXTRA likewise equals UPLOAD_EXTRA.
     */
    String TYPE = "type";
    String WFTMINI = "wftmini";
    String NAME = "name";
    String ID = "id";
    String SKIP = "skip";
    String ID_CARD = "id_card";

    // 振动强度
    int VIBRATE_WEAK = 1;
    int VIBRATE_JUST = 127;
    int VIBRATE_STRONG = 255;

    String MF_JH_CHANNEL = "JUNHAI Channel";
    /**
     * Follows the BN_SMALL_ naming of the other uppercase keys, unlike the lowercase field keys.
     */
    String MF_APPID = "BN_SMALL_APP_ID";
}
