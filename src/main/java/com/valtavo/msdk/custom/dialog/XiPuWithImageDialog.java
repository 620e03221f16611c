/*
 * A dialog with an image banner and up to two buttons, assembled by a nested Builder. The Builder
 * collects button labels, click listeners, which button to highlight and whether the dialog is
 * cancelable. create(QuitModel) then inflates the layout, loads the model's image on a background
 * thread, wires the listeners and returns the dialog without showing it. show() hides the system
 * UI first and ignores any exception it throws.
 */
package com.valtavo.msdk.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.view.RoundedImageView;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.SystemUiUtils;

public class XiPuWithImageDialog extends Dialog {
    private static final String TAG = XiPuWithImageDialog.class.getName();

    /**
     * 确认按钮高亮
     */
    public static final int BTN_STATE_CONFIRM = 1;
    /**
     * 取消按钮高亮
     */
    public static final int BTN_STATE_CANCEL = 2;
    /**
     * 图片被点击
     */
    public static final int BTN_STATE_IMAGE = 3;

    public XiPuWithImageDialog(Context context) {
        super(context);
    }

    public XiPuWithImageDialog(Context context, int theme) {
        super(context, theme);
    }

    protected XiPuWithImageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        try {
            SystemUiUtils.getInstance().hideSystemUi(XiPuWithImageDialog.this);
            super.show();
        } catch (Exception e) {

        }
    }

    @SuppressLint("InflateParams")
    public static class Builder {
        private Context mContext;
        private String mConfirm, mCancel;
        /**
         * Each listener receives the dialog and a which value: BUTTON_POSITIVE, BUTTON_NEGATIVE or
         * BTN_STATE_IMAGE.
         */
        private DialogInterface.OnClickListener mPositiveButtsetOnClickListener, mNegativeButtsetOnClickListener, mImageClickListener;
        /**
         * By default the cancel button is highlighted.
         */
        private int mBtnState = BTN_STATE_CANCEL;
        private boolean mCancelable = true;
        private QuitModel mQuitModel;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setConfirm(String confirm) {
            this.mConfirm = confirm;
            return this;
        }

        public Builder setCancel(String cancel) {
            this.mCancel = cancel;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener l) {
            this.mPositiveButtsetOnClickListener = l;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener l) {
            this.mNegativeButtsetOnClickListener = l;
            return this;
        }

        public Builder setImageButton(DialogInterface.OnClickListener l) {
            this.mImageClickListener = l;
            return this;
        }

        /**
         * Any value other than BTN_STATE_CONFIRM or BTN_STATE_CANCEL, including BTN_STATE_IMAGE,
         * highlights neither button.
         */
        public Builder setButtonState(int btnState) {
            this.mBtnState = btnState;
            return this;
        }

        public Builder setCanceable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        /**
         * A null model skips the image download and the URL-opening click. Buttons with no label
         * are hidden, and only listeners that were set get wired.
         */
        public XiPuWithImageDialog create(QuitModel model) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final XiPuWithImageDialog xsDialog = new XiPuWithImageDialog(mContext, SOCommonUtil.getRes4Sty(mContext, "XpDialog"));
            // The layout is inflated with a null parent, which is why the Builder suppresses the
            // InflateParams lint warning.
            View layout = inflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_image"), null);
            this.mQuitModel = model;

            if (this.mQuitModel != null) {
                final RoundedImageView imageView = (RoundedImageView) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image"));
                // The download runs off the main thread, and the bitmap is set back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = NetworkUtil.getInstance().getHttpBitmap(mQuitModel.getImage());
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }).start();
                // Tapping the image opens the model's URL with ACTION_VIEW; an empty or null URL
                // does nothing.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(mQuitModel.getUrl())) {
                            Uri uri = Uri.parse(mQuitModel.getUrl());
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(uri);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }

            Button positiveButton = ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm")));
            // A null or empty label hides the button with GONE, so omitting setConfirm or
            // setCancel removes that button.
            if (mConfirm != null && !"".equals(mConfirm)) {
                positiveButton.setText(mConfirm);
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            Button negativeButton = ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel")));
            if (mCancel != null && !"".equals(mCancel)) {
                negativeButton.setText(mCancel);
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            // The chosen button gets white text on the red background drawable, even if it was
            // hidden above. With the default state 2, the cancel button is highlighted.
            if (mBtnState == BTN_STATE_CONFIRM) {
                positiveButton.setTextColor(Color.WHITE);
                positiveButton.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            } else if (mBtnState == BTN_STATE_CANCEL) {
                negativeButton.setTextColor(Color.WHITE);
                negativeButton.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }

            // Button clicks never dismiss the dialog by themselves; the listener receives the
            // dialog so it can dismiss it. Without a listener, that button does nothing.
            if (mPositiveButtsetOnClickListener != null) {
                ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPositiveButtsetOnClickListener.onClick(xsDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (mNegativeButtsetOnClickListener != null) {
                ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel"))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNegativeButtsetOnClickListener.onClick(xsDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // A view holds only one click listener, so setting this replaces the URL-opening
            // handler above; when both apply, only mImageClickListener runs.
            if (mImageClickListener != null) {
                ((RoundedImageView) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image"))).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mImageClickListener.onClick(xsDialog, BTN_STATE_IMAGE);
                    }
                });
            }

            // With the default of true, the back key and outside touches can close the dialog.
            xsDialog.setCancelable(mCancelable);
            xsDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            xsDialog.setContentView(layout);
            return xsDialog;
        }
    }
}
