/*
 * Checks what the back key does in the running game. It must open an exit dialog: cancel keeps the
 * game, and confirm finishes the activity and calls System.exit. When the server supplies a quit
 * image, the dialog is the image variant and fills its RoundedImageView once the image arrives.
 * exitRequested turns the exit call into a caught exception, so the test JVM keeps running.
 */
package com.valtavo.msdkdemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;

import com.valtavo.msdk.custom.dialog.XiPuExitDialog;
import com.valtavo.msdk.custom.dialog.XiPuWithImageDialog;
import com.valtavo.msdk.custom.view.RoundedImageView;

import org.junit.Test;

import java.security.Permission;

public class ExitTest extends SdkTestBase {

    @Test
    public void backAsksBeforeTheGameExits() {
        startGame();
        game.onBackPressed();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof XiPuExitDialog);
        assertNotNull(StartTest.shownText(dialog.getWindow().getDecorView(), "确定要退出游戏吗？"));
        clickText(dialog, "取消");
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        // A second back press opens a fresh dialog, so it is fetched again instead of reusing the
        // dismissed one.
        final Dialog again = latestDialog();
        assertTrue(exitRequested(() -> clickText(again, "确定")));
        // The activity is already finishing after the exit exception, so finish runs before
        // System.exit is called.
        assertTrue(game.isFinishing());
    }

    @Test
    public void quitImageFromTheServerShowsTheImageDialog() {
        SERVER.setQuitImage(true);
        startGame();
        final Dialog dialog;
        synchronized (SERVER) { // holds the server's answers back: the image is still on its way
            game.onBackPressed();
            dialog = latestDialog();
            assertNull(views(dialog, RoundedImageView.class).get(0).getDrawable());
        }
        // After the lock is released, polls until the drawable is a BitmapDrawable holding a real
        // bitmap, which shows the fetched image was set.
        waitFor(() -> views(dialog, RoundedImageView.class).get(0).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) views(dialog, RoundedImageView.class).get(0).getDrawable()).getBitmap() != null);
        assertTrue(dialog instanceof XiPuWithImageDialog);
        assertTrue(exitRequested(() -> clickText(dialog, "确定")));
    }

    private static class ExitRequested extends SecurityException {
    }

    /** Runs the action with System.exit turned into an exception; true when exit was requested. */
    static boolean exitRequested(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, including the one setSecurityManager(null)
            // makes in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit asks checkExit before stopping the JVM, so throwing here aborts the
                // exit and unwinds into the catch below.
                throw new ExitRequested();
            }
        });
        try {
            action.run();
            return false;
        } catch (ExitRequested e) {
            return true;
        } finally {
            System.setSecurityManager(null);
        }
    }
}
