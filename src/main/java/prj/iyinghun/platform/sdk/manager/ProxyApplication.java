/*
 * Exposes the Application object as a static context once onCreate has run. ManifestUtils,
 * SharePreUtils and ToastUtils read it from there.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Application;
import android.content.Context;

public class ProxyApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
