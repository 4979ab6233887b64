/*
 * Result callback carrying an integer status code and a JSON payload.
 */
package com.jaltano.bnsmallsdk.small;

import org.json.JSONObject;

public interface ICallBack {
    void result(int code, JSONObject data);
}
