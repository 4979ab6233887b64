// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: one "GL" thread that runs queued tasks in order.
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }

    public static String getVersion() {
        return "cocos2d-x-3.17.2";
    }
}
