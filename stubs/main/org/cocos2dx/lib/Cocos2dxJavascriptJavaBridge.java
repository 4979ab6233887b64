// Stand-in for the Cocos2d-x engine's JavaScript bridge: prints the line the game's JavaScript would run.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        System.out.println("[JS] " + value);
        return 1;
    }
}
