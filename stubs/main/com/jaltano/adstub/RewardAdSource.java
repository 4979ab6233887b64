// Stand-in for the reward-video ad network: an ad loads at once for any ad position, and showing a
// loaded ad reports it shown and then watched to the end.
package com.jaltano.adstub;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class RewardAdSource {

    private static final Set<String> LOADED = new HashSet<>();

    public static void load(String adPosId, AdListener listener) {
        synchronized (LOADED) {
            LOADED.add(adPosId);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onLoaded(adPosId));
    }

    public static void show(String adPosId, AdListener listener) {
        boolean loaded;
        synchronized (LOADED) {
            loaded = LOADED.remove(adPosId);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        if (!loaded) {
            handler.post(() -> listener.onError(adPosId, "广告未加载"));
            return;
        }
        handler.post(() -> listener.onShow(adPosId));
        handler.post(() -> listener.onComplete(adPosId));
    }

    public interface AdListener {
        void onLoaded(String adPosId);

        void onShow(String adPosId);

        void onComplete(String adPosId);

        void onError(String adPosId, String msg);
    }
}
