/*
 * Static helpers that act on an SDK host activity. init stores the activity and loads common
 * parameters, and later calls depend on both: isTranslucentOrFloating reads mActivity, and
 * setRequestedOrientation reads the screen type from ParamUtil. screenCapture builds an off-screen
 * login panel holding the given user name and password, then measures it, lays it out and renders
 * it to a bitmap. It writes that bitmap as a PNG and registers it with the media gallery. Other
 * helpers open links, hide the system bars, detect emulators, return true on every fifth counter
 * call, and hold one shared SDK callback.
 */
package com.valtavo.msdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.startobj.util.check.SOEmulatorUtil;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.file.SOFileUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.callback.XiPuTitleClickCallBack;
import com.valtavo.msdk.custom.view.EditAndImgLayout;
import com.valtavo.msdk.custom.view.ElevationButton;
import com.valtavo.msdk.custom.view.TitleView;
import com.valtavo.msdk.ui.BrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Holds only static state, so every caller in the process shares the stored activity, the callback
 * and the tap counter.
 */
@SuppressLint("NewApi")
public class XiPuUtil {
    public static final String TAG = XiPuUtil.class.getName();
    /**
     * Shared callback that the static setter and getter at the end of the class store and return;
     * it is null until setCallback runs.
     */
    private static XiPuSDKCallback mCallback;
    /**
     * Counter for setDEVELOPER_COUNT; it starts at 1 and moves through 1 to 5 before wrapping back
     * to 1.
     */
    private static int DEVELOPER_COUNT = 1;
    /**
     * Set by init. isTranslucentOrFloating needs it, and while it is null that method returns
     * false.
     */
    public static Activity mActivity;

    /**
     * Call this before the other helpers. It saves the activity for isTranslucentOrFloating and
     * has ParamUtil load the common parameters that setRequestedOrientation later reads.
     */
    public static void init(Activity activity){
        mActivity = activity;
        ParamUtil.getCommonParams(activity);
    }

    /**
     * Applies the configured orientation only when it is sensor landscape, sensor portrait or
     * unspecified; any other screen type leaves the activity unchanged. Failures are logged rather
     * than thrown.
     */
    public static void setRequestedOrientation(Activity ac) {
        try {
            int screenType = ParamUtil.getScreenType();
            // On API 26 the platform rejects a fixed orientation for translucent or floating
            // activities, so in that case the value falls back to unspecified.
            if (Build.VERSION.SDK_INT == 26
                    && isTranslucentOrFloating()) {
                SOLogUtil.d(TAG, "setRequestedOrientation() " + screenType);
                screenType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            if (screenType == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                ac.setRequestedOrientation(screenType);
            } else if (screenType == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                ac.setRequestedOrientation(screenType);
            } else if (screenType == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                ac.setRequestedOrientation(screenType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SOLogUtil.e(TAG, "setRequestedOrientation() Exception" + e.getMessage());
        }
    }

    /**
     * Saves the rendered account panel as "<userName>_<package>.png". For example, user "abc" in
     * package "p.q" gives "abc_p.q.png". If rendering returns null, nothing is written or
     * broadcast.
     */
    public static void screenCapture(Activity ac , String userName, String pwd) {
        Bitmap bitmap = captureScreen(ac, userName, pwd);
        String file = userName + "_" + ac.getPackageName() + ".png";
        String dir = SOFileUtil.getSDPath(ac, false) + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        String note = "";
        // Uses the DCIM/Camera folder when it already exists; otherwise SOFileUtil supplies a path
        // under "sysgem".
        if (SOFileUtil.isFolderExist(dir)) {
            note = dir + file;
        } else {
            note = SOFileUtil.obtainFilePath(ac, "sysgem", file);
        }
        if (bitmap != null) {
            FileOutputStream fos = null;
            File fe = null;
            try {
                fe = new File(note);
                fos = new FileOutputStream(fe);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            } finally {
                if (null != fos) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // Runs even if writing the file failed, because insertImage stores its own copy
                // from the in-memory bitmap. The scan broadcast then tells the gallery about the
                // file path.
                MediaStore.Images.Media.insertImage(ac.getContentResolver(), bitmap, note, "");
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(fe);
                intent.setData(uri);
                ac.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the panel at a fixed 440 by 360 dp, converted to pixels. Rendering does not depend
     * on the display metrics it reads.
     */
    private static Bitmap captureScreen(Activity ac, String userName, String pwd) {
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = SODensityUtil.dip2px(ac, 440);
        int height = SODensityUtil.dip2px(ac, 360);
        View view = initSaveAccountView(ac, userName, pwd);
        layoutView(ac, view, width, height);
        return getViewBitmap(ac, view);
    }

    /**
     * Builds the panel in code, with no XML. It is a centred white card containing a top strip, a
     * title, a user-name row, and a password row between two 1 px dividers, followed by a login
     * button. Sizes come from the shorter screen side. On a 1080 by 1920 portrait screen the card
     * is 961 by 786, space is 31, and each input row is 797 by 110.
     */
    private static View initSaveAccountView(Activity activity, String userName, String pwd){
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
        relativeLayout.setClickable(true);
        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setBackgroundResource(
                SOCommonUtil.getRes4Dra(activity, "xp_round_bg_white")
        );
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int totalHeight = SODensityUtil.getScreenHeight(activity);
        int totalWidth = SODensityUtil.getScreenWidth(activity);
        int width =0;
        int height = 0;
        // The shorter side is used so the card fits in either orientation.
        if(totalHeight>totalWidth){
            width = (int)(totalWidth * 0.890);
            height = (int)(totalWidth * 0.728);
        }else {
            width = (int)(totalHeight * 0.890);
            height = (int)(totalHeight * 0.728);
        }
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(width, height);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentParams);
        View view = new View(activity);
        view.setBackgroundResource(
                SOCommonUtil.getRes4Dra(activity, "xp_bg_login_top_view")
        );
        int space = (int)(height * 0.04);
        contentLayout.addView(view, new LinearLayout.LayoutParams(width, space));
        contentLayout.addView(new TitleView(activity)
                .setShowCancel(false)
                .setTitle(SOCommonUtil.S(activity, "xp_login"))
                .setLayoutWidth(width)
                .setLayoutHeight(height)
                .setTitleClickListener(new XiPuTitleClickCallBack() {
                    // The title click does nothing, because the panel is only drawn and never
                    // shown.
                    @Override
                    public void onClick(View view) {
                    }

                }).build());

        int w = (int)(width * 0.83);
        int h = (int)(height * 0.14);
        EditAndImgLayout userNameET = new EditAndImgLayout(activity);
        LinearLayout.LayoutParams userLp = new LinearLayout.LayoutParams(w, h);
        userLp.topMargin = space;
        userNameET.setHeight(h)
                .setLayoutWidth(width)
                .setIcon(SOCommonUtil.getRes4Mip(activity,"xp_icon_user"))
                .setHint(SOCommonUtil.S(activity, "xp_hint_username"))
                .setRightIcon(SOCommonUtil.getRes4Mip(activity,"xp_icon_arrow_down"))
                .build();
        contentLayout.addView(userNameET, userLp);
        // The text is set after build, so the build step cannot replace it.
        userNameET.setEditText(userName);

        RelativeLayout editAndBtnRL = new RelativeLayout(activity);
        LinearLayout.LayoutParams idLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(editAndBtnRL, idLp);

        LinearLayout editLayout = new LinearLayout(activity);
        editLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        editLayout.setOrientation(LinearLayout.VERTICAL);
        editAndBtnRL.addView(editLayout, idLp);

        View viewTop = new View(activity);
        viewTop.setBackgroundColor(Color.parseColor("#e3e3e3"));
        editLayout.addView(viewTop, new RelativeLayout.LayoutParams(w, 1));

        EditAndImgLayout pswET = new EditAndImgLayout(activity);
        LinearLayout.LayoutParams pswLp = new LinearLayout.LayoutParams(w, h);
        pswET.setHeight(h)
                .setLayoutWidth(width)
                .setIcon(SOCommonUtil.getRes4Mip(activity,"xp_icon_paw"))
                .setHint(SOCommonUtil.S(activity, "xp_hint_password"))
                .setRightIcon(SOCommonUtil.getRes4Mip(activity,"xp_icon_show_paw"))
                .build();
        editLayout.addView(pswET, pswLp);
        pswET.setEditText(pwd);

        View viewTop1 = new View(activity);
        viewTop1.setBackgroundColor(Color.parseColor("#e3e3e3"));
        editLayout.addView(viewTop1, new RelativeLayout.LayoutParams(w, 1));

        ElevationButton enterButton = new ElevationButton(activity);
        enterButton.setLayoutWidth(width)
                .setLayoutHeight(height)
                .setText(SOCommonUtil.S(activity, "xp_login_but"))
                .build();

        LinearLayout.LayoutParams enterLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(height * 0.18));
        enterLp.topMargin = (int) (height * 0.07);
        editLayout.addView(enterButton, enterLp);
        relativeLayout.addView(contentLayout);
        return relativeLayout;
    }

    /**
     * Returns a bitmap built from the view's drawing cache. When there is no cache, it draws the
     * view onto a new ARGB_8888 bitmap of the view's current size, so the view must already be
     * laid out with a non-zero size.
     */
    public static Bitmap getViewBitmap(Activity activity, View v) {
        Bitmap bitmap = null;
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        bitmap = v.getDrawingCache();
        if (bitmap == null){
            Bitmap Bitmaps = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(Bitmaps);
            v.draw(canvas);
            return Bitmaps;
        }
        // The result is created from the cache before the cache is disabled below.
        Bitmap b = Bitmap.createBitmap(bitmap);
        if (b == null) {
            return null;
        }
        v.setDrawingCacheEnabled(false);
        b.setHasAlpha(false);
        b.prepareToDraw();
        return b;
    }

    /**
     * The first layout gives the view bounds. The view is then measured with an exact width and a
     * height no larger than the given one, and laid out again at its measured size. For example,
     * with a 360 dp limit and shorter content, the bitmap is only as tall as the content.
     */
    private static void layoutView(Activity activity, View v, int width, int height){
        v.layout(0, 0, width, height);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        v.measure(widthSpec, heightSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    public static void openUrl(Activity ac, String url, boolean isOpenInsideAPP){
        Uri uri = Uri.parse(url);
        String urlScheme = uri.getScheme();
        String urlHost = uri.getHost();
        if (!TextUtils.isEmpty(urlScheme) && urlScheme.equals("kwsdk")) {
            if (!TextUtils.isEmpty(urlHost) && urlHost.equals("jump_url")) {
                String jumpUrlStr = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(jumpUrlStr)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(jumpUrlStr));
                    if (ac != null && !ac.isFinishing()) {
                        ac.startActivity(intent);
                    }
                }
            }
        } else {
            if (ac != null && !ac.isFinishing()) {
                Intent intent = new Intent(ac, BrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("is_close_view", isOpenInsideAPP);
                ac.startActivity(intent);
            }
        }
    }

    public static boolean isVirtualMachine(Context context) {
        return SOEmulatorUtil.isEmulator(context);
    }

    /**
     * On API 12 to 18 this hides only the navigation bar. On API 19 and later it also hides the
     * status bar, in sticky immersive mode. On API 11 and below it changes nothing.
     */
    public static void hideBottomUIMenu(Activity ac) {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = ac.getWindow().getDecorView();
            if(v != null){
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {//for new api versions.
            View decorView = ac.getWindow().getDecorView();
            if(decorView != null){
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    /**
     * Returns true on every fifth call. Calls one to four raise the counter from 1 to 5 and return
     * false; the fifth call sees 5, resets it to 1 and returns true. The counter is static and
     * unsynchronized.
     */
    public static boolean setDEVELOPER_COUNT(){
        if(DEVELOPER_COUNT < 5){
            DEVELOPER_COUNT++;
        }else {
            DEVELOPER_COUNT = 1;
            return true;
        }
        return false;
    }

    /**
     * Reads the window style attributes through the internal styleable array. It then invokes
     * ActivityInfo.isTranslucentOrFloating on them through reflection. Any failure, including a
     * null mActivity before init, is caught and yields false.
     */
    public static boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = mActivity.obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            m.setAccessible(false);
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    public static void setCallback(XiPuSDKCallback callback) {
        mCallback = callback;
    }

    public static XiPuSDKCallback getCallback() {
        return mCallback;
    }
}
