/*
 * Builds a horizontal single-line input row made of an optional left icon, a text field that fills
 * the remaining width, an optional clear button and an optional right icon. Callers chain the
 * setters to store configuration and then call build(), which removes existing children and
 * creates every view from the stored fields, so setter changes made after build() show up only on
 * the next build(). Margins, text size and padding scale from mLayoutWidth, and icon and button
 * sizes use mHeight, all in pixels. A tap on the right icon flips its selected state, switches
 * password masking when password mode is on, and forwards the click to the registered callback.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.callback.XiPuEditAndImgCallBack;

public class EditAndImgLayout extends LinearLayout {
    private Context mContext;
    // 左侧展示的图标
    private int mLeftIcon = -1;
    // 右侧展示的图标
    private int mRightIcon = -1;
    /**
     * Row height in pixels, 50 unless setHeight is called; it sizes the left icon box and the
     * clear button.
     */
    private int mHeight = 50;

    /**
     * Reference width in pixels that scales margins, text size and padding; if it stays 0, all of
     * them come out as 0.
     */
    private int mLayoutWidth;

    private String mHint;

    /**
     * -1 means no length filter is installed.
     */
    private int mMaxLength = -1;

    private XiPuEditAndImgCallBack mXiPuEditAndImgCallBack;

    private EditText mEditView;

    private ImageButton mClearView;

    private ImageView rightIconImg;

    // 是否展示删除选项
    private boolean mIsShowClear;

    /**
     * When true, the field starts masked and the right icon tap switches between masked and plain
     * text.
     */
    private boolean mShowPawMode;

    public EditAndImgLayout(Context context) {
        super(context);
        mContext = context;
    }

    public EditAndImgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public EditAndImgLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public EditAndImgLayout setIsShowClear(boolean isShowClear) {
        this.mIsShowClear = isShowClear;
        return this;
    }

    public EditAndImgLayout setHeight(int mHeight) {
        this.mHeight = mHeight;
        return this;
    }

    public EditAndImgLayout setLayoutWidth(int mLayoutWidth) {
        this.mLayoutWidth = mLayoutWidth;
        return this;
    }

    public EditAndImgLayout setIcon(int mIcon) {
        this.mLeftIcon = mIcon;
        return this;
    }

    public EditAndImgLayout setRightIcon(int mRightIcon) {
        this.mRightIcon = mRightIcon;
        return this;
    }

    public EditAndImgLayout setHint(String mHint) {
        this.mHint = mHint;
        return this;
    }

    public EditAndImgLayout setMaxLength(int mMaxLength) {
        this.mMaxLength = mMaxLength;
        return this;
    }

    /**
     * Returns an empty string until build() has created the field.
     */
    public String getEditText() {
        if (mEditView == null) {
            return "";
        }
        return mEditView.getText().toString();
    }

    /**
     * Does nothing before build(); afterwards it puts the cursor after the new text.
     */
    public void setEditText(String content){
        if (mEditView != null){
            mEditView.setText(content);
            mEditView.setSelection(content.length());
        }
    }

    /**
     * Only changes the icon's selected state; masking is switched only by the tap handler, so the
     * two can drift apart.
     */
    public void setRightIconSelected(boolean b){
        if (rightIconImg != null){
            rightIconImg.setSelected(b);
        }
    }

    public EditAndImgLayout setShowPawMode(boolean showPawMode) {
        this.mShowPawMode = showPawMode;
        return this;
    }

    public EditAndImgLayout setEditAndImgListener(XiPuEditAndImgCallBack mXiPuEditAndImgCallBack){
        this.mXiPuEditAndImgCallBack = mXiPuEditAndImgCallBack;
        return this;
    }

    /**
     * Removing the children first lets build() run again without stacking duplicate views.
     */
    public void build(){
        this.removeAllViews();
        init();
    }

    private void init(){
        // 设置为横向布局
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // The left icon box is 8.6% of the width wide, with an equal right margin; for example, a
        // width of 500 gives a 43 px box followed by a 43 px gap.
        if (mLeftIcon != -1) {
            LinearLayout iconLay = new LinearLayout(mContext);
            iconLay.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams iconParams = new LayoutParams(
                    (int) ((mLayoutWidth *0.086)), mHeight);
            iconParams.rightMargin = (int) ((mLayoutWidth *0.086));
            addView(iconLay, iconParams);

            ImageView currentIcon = new ImageView(mContext);
            currentIcon.setBackgroundResource(mLeftIcon);
            iconLay.addView(currentIcon);
        }
        mEditView = new EditText(mContext);
        mEditView.setHint(mHint);
        // Text size is 4.2% of the width in pixels, so a width of 500 gives 21 px.
        mEditView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) ((mLayoutWidth * 0.042)));
        mEditView.setHintTextColor(Color.parseColor("#d1d1d1"));
        mEditView.setTextColor(Color.parseColor("#333333"));
        mEditView.setBackground(null);
        mEditView.setGravity(Gravity.CENTER_VERTICAL);
        mEditView.setLines(1);
        mEditView.setSingleLine();
        mEditView.setPadding(0, 0, 0, 0);

        if (mMaxLength != -1) {
            mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }

        if (mShowPawMode){
            mEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Zero width with weight 1 makes the field take whatever horizontal space the fixed-size
        // icons and the clear button leave.
        LinearLayout.LayoutParams editParams = new LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        editParams.weight = 1;
        mEditView.setLayoutParams(editParams);
        addView(mEditView);

        // The clear button starts hidden, and the watcher shows it only while the field holds
        // text; tapping it empties the field, which fires the watcher and hides the button again.
        if (mIsShowClear){
            mClearView = new ImageButton(mContext);
            mClearView.setBackgroundResource(SOCommonUtil.getRes4Mip(mContext,"xp_icon_clear"));
            // The button is square at mHeight/2.5, so the default height of 50 gives 20 by 20 px.
            LayoutParams clearParams = new LayoutParams((int) (mHeight / 2.5), (int) (mHeight / 2.5));
            clearParams.leftMargin = (int) (mLayoutWidth * 0.018);
            mClearView.setLayoutParams(clearParams);
            mClearView.setVisibility(View.GONE);
            mClearView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditView != null){
                        mEditView.setText("");
                    }
                }
            });
            addView(mClearView);
            mEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (mClearView != null){
                        if (editable.length() <= 0){
                            mClearView.setVisibility(View.GONE);
                        }else{
                            mClearView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        if (mRightIcon != -1) {
            LinearLayout rightIconLay = new LinearLayout(mContext);
            rightIconLay.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rightIconLay.setGravity(Gravity.CENTER);
            int padding = (int) ((mLayoutWidth * 0.0176));
            rightIconLay.setPadding(padding, 0, padding, 0);
            rightIconImg = new ImageView(mContext);
            rightIconImg.setBackgroundResource(mRightIcon);
            rightIconLay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection flips first so the masking branch reads the new state:
                    // selected shows plain text and unselected masks it.
                    rightIconImg.setSelected(!rightIconImg.isSelected());
                    if (mShowPawMode){
                        if (rightIconImg.isSelected()){
                            mEditView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }else {
                            mEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        // Places the cursor after the last character once the transformation has
                        // been swapped.
                        mEditView.setSelection(mEditView.length());
                    }
                    // The callback fires on every tap, whether or not password mode is on.
                    if (mXiPuEditAndImgCallBack != null){
                        mXiPuEditAndImgCallBack.onMenuClick(v);
                    }

                }
            });
            rightIconLay.addView(rightIconImg);
            addView(rightIconLay);
        }
    }
}
