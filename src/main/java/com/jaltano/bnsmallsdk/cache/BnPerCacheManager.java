/*
 * Keeps a game's save data on external storage and exchanges it with the server through MainModel.
 * The data is stored as an envelope {"bnsycVERSION":2,"content":...}, where content is encoded
 * with RC4.encode_RC4 and the manager's secret. The local copy lives at
 * jaltano/syncache/<appId>/<packageName>. A separate "userinfo" file in the same directory holds
 * perCacheState: forceUpGameData sets it to 1 after a successful upload, and getGameData then
 * tries the server first and resets the state to 0. Reads are chained on a BnActionBus, where each
 * step either answers the callback and stops or calls next(), and the finish action reports
 * failure. The save and read entry points are synchronized on the singleton, but the asynchronous
 * server callbacks run outside that lock.
 */
package com.jaltano.bnsmallsdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.utils.BnActionBus;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import org.json.JSONObject;

/**
 * 持久化数据管理类
 */
public class BnPerCacheManager {

  /**
   * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
   * instance.
   */
  private static volatile BnPerCacheManager bnPerCacheManager;
  private boolean isInit = false;

  public static BnPerCacheManager getInstance() {
    if (bnPerCacheManager == null) {
      synchronized (BnPerCacheManager.class) {
        if (bnPerCacheManager == null) {
          bnPerCacheManager = new BnPerCacheManager();
        }
      }
    }
    return bnPerCacheManager;
  }

  /**
   * Does nothing until appId is non-empty. After the first successful call, isInit makes later
   * calls return early.
   */
  public void init() {
    if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())
      || isInit) {
      return;
    }
    isInit = true;
  }

  /**
   * 启动轮询
   */
  private void startSynchro() {
    SmallLog.show("BnPerCacheManager", "start loop");
  }

  /**
   * 上传本地数据到服务器
   */
  private void uploadDataToServer() {
    // Uploads the raw local envelope with a null objectId; the server's answer is only logged.
    String nativeData = getNativeData();
    SmallLog.show("BnPerCacheManager", "get native data is " + nativeData);
    if (!TextUtils.isEmpty(nativeData)) {
      new MainModel().saveDataTosService(null, nativeData, new MainModel.SaveCallBack() {
        @Override
        public void result(int code, String msg) {
          SmallLog.show("BnPerCacheManager", "upload native data result " + code + msg);
        }
      });
    }
  }

  /**
   * 保存数据
   * @param data 存储的数据
   */
  public synchronized void saveGameData(String data, EditDataCallBack editDataCallBack) {
    SmallLog.show("BnPerCacheManager", "will save data to Native " + data);
    //组装成 {"bnsycVERSION":2,"content":"加密后的data数据"}
    data = assembleV2Data(data);
    if (!TextUtils.isEmpty(data)) {
      //保存到本地
      saveNativeCache(data);
      if (editDataCallBack != null) {
        editDataCallBack.result(1, UIManager.getText(BnR.string.bn_tips_save_data_success), null);
      }
    } else {
      SmallLog.show("BnPerCacheManager", "will save data to Native error, data is null");
      if (editDataCallBack != null) {
        editDataCallBack.result(0, UIManager.getText(BnR.string.bn_tips_save_data_error_data_null), null);
      }
    }
  }

  /**
   * 强制上传数据，客户端传递objectId 并且持久化这份数据
   */
  public synchronized void forceUpGameData(final String objectId, String data, final EditDataCallBack editDataCallBack) {
    //组装成 {"bnsycVERSION":2,"content":"加密后的data数据"}
    data = assembleV2Data(data);
    if (!TextUtils.isEmpty(data)) {
      //保存到本地
      saveNativeCache(data);
      new MainModel().saveDataTosService(objectId, data, new MainModel.SaveCallBack() {
        @Override
        public void result(int code, String msg) {
          SmallLog.show("BnPerCacheManager", "upload data result " + code + msg);
          //修改本地持久化状态
          if (code == Constant.CODE_SUCCESS) {
            // State 1 makes the next getGameData read the server first, with deletion requested.
            updateNativePcState(1);
            if (editDataCallBack != null) {
              editDataCallBack.result(1, "上传持久化数据成功", null);
            }
          } else if (editDataCallBack != null) {
            editDataCallBack.result(0, UIManager.getText(BnR.string.bn_tips_save_data_error_data_null), null);
          }
        }
      });
    } else {
      SmallLog.show("BnPerCacheManager", "will save data to Native error, data is null");
      if (editDataCallBack != null) {
        editDataCallBack.result(0, UIManager.getText(BnR.string.bn_tips_save_data_error_data_null), null);
      }
    }
  }

  /**
   * 通过objectId 查询服务端数据
   */
  public void getDataFromService(String objectId, final EditDataCallBack editDataCallBack) {
    new MainModel().getDataFromService(objectId, true, new MainModel.PutCallBack() {
      @Override
      public void result(int code, String msg, String data) {
        SmallLog.show("BnPerCacheManager", "get game data from http " + code + data);
        if (code == Constant.CODE_SUCCESS && !TextUtils.isEmpty(data)) {
          try {
            JSONObject result = new JSONObject(data);
            if (result.has("bnsycVERSION")) {
              String gameData = "" + result.get("content");
              gameData = RC4.decode_RC4(gameData, BnSmallManager.getInstance().getSecret());
              //解密成功后，失败回调也返回解密后的数据
              data = gameData;
              Context context = BnSmallManager.getInstance().getContext();
              editDataCallBack.result(1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success)), gameData);
              return;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        editDataCallBack.result(code, msg, data);
      }
    });
  }

  /**
   * 获取数据
   * 先判断客户端持久化状态，如果客户端状态为持久化之后会调用接口端的接口删除数据
   *   如果能取到数据只直接回调操作成功
   *   如果取不到数据，需要调用接口端的接口获取数据
   */
  public synchronized void getGameData(EditDataCallBack editDataCallBack) {
    if (editDataCallBack == null) {
      return;
    }

    if (getNativePcState() == 1) {
      BnActionBus.build()
        .addAction(bus -> getServiceData(editDataCallBack, bus, true))
        .addAction(bus -> requestNative(editDataCallBack, bus))
        .addFinish(()-> {
          // Failure is reported with an empty string as data, not null.
          editDataCallBack.result(0, "获取持久化数据失败", "");
        }).start();
    } else {
      BnActionBus.build()
        .addAction(bus -> requestNative(editDataCallBack, bus))
        .addAction(bus -> getServiceData(editDataCallBack, bus, false))
        .addFinish(()-> {
          editDataCallBack.result(0, "获取持久化数据失败", "");
        }).start();
    }
  }


  /**
   * Stops the chain by returning after a successful local read. It calls next() when the file is
   * missing, lacks the version key, or fails to parse or decode.
   */
  private void requestNative(EditDataCallBack editDataCallBack, BnActionBus bnActionBus) {
    //从本地拿
    String cacheData = getNativeData();
    if (!TextUtils.isEmpty(cacheData)) {
      try {
        JSONObject result = new JSONObject(cacheData);
        if (result.has("bnsycVERSION")) {
          String gameData = "" + result.get("content");
          gameData = RC4.decode_RC4(gameData, BnSmallManager.getInstance().getSecret());
          SmallLog.show("BnPerCacheManager", "get game data success, native data " + gameData);
          Context context = BnSmallManager.getInstance().getContext();
          editDataCallBack.result(1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success)), gameData);
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (bnActionBus != null) {
      bnActionBus.next();
    }
  }

  /**
   * 获取服务端数据
   */
  private void getServiceData(EditDataCallBack editDataCallBack, BnActionBus bnActionBus, boolean isDelete) {
    new MainModel().getDataFromService(null, isDelete, new MainModel.PutCallBack() {
      @Override
      public void result(int code, String msg, String data) {
        SmallLog.show("BnPerCacheManager", "get game data from http " + code + data);
        if (code == Constant.CODE_SUCCESS && !TextUtils.isEmpty(data)) {
          try {
            JSONObject result = new JSONObject(data);
            if (result.has("bnsycVERSION")) {
              String gameData = "" + result.get("content");
              gameData = RC4.decode_RC4(gameData, BnSmallManager.getInstance().getSecret());
              Context context = BnSmallManager.getInstance().getContext();
              editDataCallBack.result(1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_get_data_success)), gameData);
              if (isDelete) {
                updateNativePcState(0);
              }
              return;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (isDelete) {
          updateNativePcState(0);
        }
        if (bnActionBus != null) {
          bnActionBus.next();
        }
      }
    });
  }


  /**
   * 获取持久化状态
   */
  private int getNativePcState() {
    try {
      if (BnSmallManager.getInstance().getContext() != null) {
        String appId = BnSmallManager.getInstance().getAppId();
        String dirPath = FileUtils.getSDCardPath("jaltano/syncache");
        if (!TextUtils.isEmpty(dirPath)) {
          dirPath += "/" + appId;
          String cacheData = FileUtils.getJsonFormFile(dirPath, "userinfo");
          SmallLog.show("BnPerCacheManager", "get cache from native " + cacheData);
          JSONObject cache = new JSONObject(cacheData);
          try {
            JSONObject cacheContent = (JSONObject) cache.opt("content");
            return cacheContent.optInt("perCacheState");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * 保存持久化状态
   */
  private void updateNativePcState(int state) {
    try {
      if (BnSmallManager.getInstance().getContext() != null) {
        String appId = BnSmallManager.getInstance().getAppId();
        String dirPath = FileUtils.getSDCardPath("jaltano/syncache");
        if (!TextUtils.isEmpty(dirPath)) {
          dirPath += "/" + appId;
          String cacheData = FileUtils.getJsonFormFile(dirPath, "userinfo");
          if (TextUtils.isEmpty(cacheData)) {
            try {
              JSONObject result = new JSONObject();
              result.put("perCacheState", state);
              JSONObject cacheContent = new JSONObject();
              cacheContent.put("content", result);
              FileUtils.saveJsonToFile(dirPath, "userinfo", cacheContent.toString());
            } catch (Exception e) {
              e.printStackTrace();
            }
            return;
          }

          SmallLog.show("BnPerCacheManager", "get cache from native " + cacheData);
          JSONObject cache = new JSONObject(cacheData);
          try {
            JSONObject cacheContent = (JSONObject) cache.opt("content");
            cacheContent.put("perCacheState", state);
            cache.put("content", cacheContent);
            FileUtils.saveJsonToFile(dirPath, "userinfo", cache.toString());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取本地持久化数据
   */
  private String getNativeData() {
    String result = null;
    try {
      SmallLog.show("BnPerCacheManager", "will get cache from native ");
      if (BnSmallManager.getInstance().getContext() != null) {
        String appId = BnSmallManager.getInstance().getAppId();
        String dirPath = FileUtils.getSDCardPath("jaltano/syncache");
        //缓存文件的名字是包名
        String packageName = "";
        if (BnSmallManager.getInstance().getContext() != null) {
          packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
        }

        if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(packageName)) {
          dirPath += "/" + appId;
          String cacheData = FileUtils.getJsonFormFile(dirPath, packageName);
          SmallLog.show("BnPerCacheManager", "get cache from native " + cacheData);
          result = cacheData;
        }
      }
    } catch (Exception e) {
      SmallLog.show("BnPerCacheManager", "get daily cache data error " + e.getMessage());
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 保存数据到本地
   */
  private void saveNativeCache(String data) {
    try {
      SmallLog.show("BnPerCacheManager", "will save cache to native " + data);
      if (BnSmallManager.getInstance().getContext() != null) {
        String appId = BnSmallManager.getInstance().getAppId();
        String dirPath = FileUtils.getSDCardPath("jaltano/syncache");
        //缓存文件的名字是包名
        String packageName = "";
        if (BnSmallManager.getInstance().getContext() != null) {
          packageName = BnSmallManager.getInstance().getContext().getApplicationContext().getPackageName();
        }

        if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(packageName)) {
          dirPath += "/" + appId;
          FileUtils.saveJsonToFile(dirPath, packageName, data);
        }
      }
    } catch (Exception e) {
      SmallLog.show("BnPerCacheManager", "save daily cache data error " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * 组装加密数据
   */
  private String assembleV2Data(String data) {
    String result = null;
    try {
      if (!TextUtils.isEmpty(data)) {
        JSONObject v2Data = new JSONObject();
        data = RC4.encode_RC4(data, BnSmallManager.getInstance().getSecret());
        v2Data.put("bnsycVERSION", 2);
        v2Data.put("content", data);
        result = v2Data.toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * code 1 means success. On reads, data is the decoded game text or the server's raw reply; on
   * writes it is always null.
   */
  public interface EditDataCallBack {
    void result(int code, String msg, String data);
  }

}
