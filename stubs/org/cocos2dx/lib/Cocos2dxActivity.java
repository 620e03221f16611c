// Plain stand-in for the cocos2d-x game engine's activity (not served): no GL view; GL-thread tasks run on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        // This runs the task at once when already on the UI thread, unlike cocos2d-x, which always
        // queues it for the GL thread.
        runOnUiThread(runnable);
    }
}
