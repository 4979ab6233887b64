/*
 * Its one method ignores msg and only calls Cocos2dxHelper.getVersion, discarding the result.
 */
package sdk;

import org.cocos2dx.lib.Cocos2dxHelper;

public class NativeBridge {
    public static void sendDataToLongrui(String msg) {
        Cocos2dxHelper.getVersion();
    }
}
