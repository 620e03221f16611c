// Plain stand-in for the cocos2d-x JavaScript bridge (not served): records and prints each script the game would run.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> mEvaluated = new ArrayList<String>();

    public static int evalString(String script) {
        synchronized (mEvaluated) {
            mEvaluated.add(script);
        }
        System.out.println("evalString: " + script);
        // This always returns 0 and runs nothing, unlike cocos2d-x, where this native call hands
        // the script to the JavaScript engine.
        return 0;
    }

    public static List<String> getEvaluated() {
        synchronized (mEvaluated) {
            return new ArrayList<String>(mEvaluated);
        }
    }

    public static void clearEvaluated() {
        synchronized (mEvaluated) {
            mEvaluated.clear();
        }
    }
}
