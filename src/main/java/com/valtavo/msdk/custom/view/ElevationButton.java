/*
 * Builds a raised-looking button inside a RelativeLayout: a shadow image anchored to the bottom,
 * with a horizontally centred TextView in white text placed over it. As with the setters' fields,
 * the configuration takes effect only when build() clears the children and recreates them. The
 * widths and the default text size scale from mLayoutWidth. The button height comes from
 * mButHeight, or from 13% of mLayoutHeight when that is 0.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;

public class ElevationButton extends RelativeLayout {

    private Context mContext;

    private int mLayoutWidth;

    private int mLayoutHeight;

    private String mText;
    /**
     * 0 means the text size is derived from the layout width.
     */
    private int mTextSize;

    /**
     * 0 means the button height is derived from mLayoutHeight.
     */
    private int mButHeight;

    public ElevationButton(Context context) {
        super(context);
        mContext = context;
    }

    public ElevationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ElevationButton(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public ElevationButton setLayoutWidth(int mLayoutWidth) {
        this.mLayoutWidth = mLayoutWidth;
        return this;
    }

    public ElevationButton setLayoutHeight(int mLayoutHeight) {
        this.mLayoutHeight = mLayoutHeight;
        return this;
    }

    public ElevationButton setText(String mText) {
        this.mText = mText;
        return this;
    }
    public ElevationButton setTextSize(int mTextSize){
        this.mTextSize = mTextSize;
        return this;
    }

    public ElevationButton setButHeight(int mHeight){
        this.mButHeight = mHeight;
        return this;
    }

    /**
     * Clearing first lets build() be repeated without stacking duplicate views.
     */
    public void build() {
        this.removeAllViews();
        init();
    }

    private void init() {
        // The shadow is added before the button so the button draws above it; it is 87.5% of the
        // width with an 8.6% left margin, so a width of 500 gives a 437 px wide shadow starting 43
        // px in.
        View butShadow = new View(mContext);
        butShadow.setBackgroundResource(SOCommonUtil.getRes4Mip(mContext,"xp_icon_but_shadow"));
        LayoutParams params = new LayoutParams(
                (int) (mLayoutWidth * 0.875),
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = (int) (mLayoutWidth * 0.086);
        addView(butShadow,params);

        TextView btn = new TextView(mContext);
        btn.setPadding(0, 0, 0, 0);
        btn.setIncludeFontPadding(false);
        btn.setGravity(Gravity.CENTER);
        if(!TextUtils.isEmpty(mText)){
            btn.setText(mText);
        }
        // An explicit size wins; otherwise the size is 4.2% of the width, so 500 gives 21 px.
        if (mTextSize != 0){
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }else{
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mLayoutWidth * 0.042));
        }
        btn.setTextColor(Color.parseColor("#FFFFFF"));
        btn.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext,"xp_bg_login_but"));

        RelativeLayout.LayoutParams btnParams;
        // The button is 83% of the width, so 500 gives 415 px; when mButHeight is 0 its height is
        // 13% of mLayoutHeight, so 800 gives 104 px.
        if (mButHeight != 0){
            btnParams = new RelativeLayout.LayoutParams(
                    (int) (mLayoutWidth * 0.83), mButHeight
            );
        }else{
            btnParams = new RelativeLayout.LayoutParams(
                    (int) (mLayoutWidth * 0.83),
                    (int) (mLayoutHeight * 0.13));
        }
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(btn,btnParams);
    }
}
