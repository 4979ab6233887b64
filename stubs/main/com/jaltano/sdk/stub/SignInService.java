// Stand-in for the platform's outside sign-in service: signs in this device's user (a uid kept in prefs) with a fresh token.
package com.jaltano.sdk.stub;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SignInService {

    public interface SignInListener {
        void onSignIn(int code, String msg, String uid, String token);
    }

    public static void signIn(Context context, SignInListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("bn_sign_in_stub", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            preferences.edit().putString("uid", uid).apply();
        }
        listener.onSignIn(1, "登录成功", uid, UUID.randomUUID().toString().replace("-", ""));
    }
}
