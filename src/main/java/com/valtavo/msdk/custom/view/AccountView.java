/*
 * Builds a fixed-size scrolling list of UserModel rows, each showing the username and a delete
 * icon. A row tap goes straight to XiPuAccountCallBack, and a delete tap goes there only after the
 * user confirms in XiPuClearAccDialog. Rows are never updated in place, so the owner must call
 * build again after changing the list.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.callback.XiPuAccountCallBack;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.custom.dialog.XiPuClearAccDialog;
import com.valtavo.msdk.model.UserModel;

import java.util.List;

/**
 * 登录弹窗的账号下拉列表。setter 只保存参数，build() 按当前列表重建所有行，最近登录的账号在最上面。
 */
public class AccountView extends LinearLayout {
    private Context mContext;
    /**
     * Height of the scroll area; each row gets a quarter of it, so four rows are visible before
     * scrolling.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Base for row padding and text size: 600 px gives 600 * 0.04 = 24 px padding and 600 * 0.042
     * = 25 px text.
     */
    private int mLayoutWidth;
    private List<UserModel> mUserModelList;
    private XiPuAccountCallBack mXiPuAccountCallBack;

    public AccountView(Context context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
    }

    public AccountView setHeight(int height) {
        this.mHeight = height;
        return this;
    }

    public AccountView setWidth(int width) {
        this.mWidth = width;
        return this;
    }

    public AccountView setLayoutWidth(int layoutWidth) {
        this.mLayoutWidth = layoutWidth;
        return this;
    }

    public AccountView setUserModelList(List<UserModel> userModelList) {
        this.mUserModelList = userModelList;
        return this;
    }

    public AccountView setXiPuAccountCallBack(XiPuAccountCallBack xiPuAccountCallBack) {
        this.mXiPuAccountCallBack = xiPuAccountCallBack;
        return this;
    }

    public void build() {
        // Clears the previous rows so that calling build again does not stack a second list.
        removeAllViews();
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Width and height default to 0, so building before setWidth and setHeight gives an
        // invisible view.
        addView(scrollView, new LayoutParams(mWidth, mHeight));
        LinearLayout listLayout = new LinearLayout(mContext);
        listLayout.setOrientation(VERTICAL);
        scrollView.addView(listLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A null list leaves an empty scroll area of the set size.
        if (mUserModelList == null) return;
        int rowHeight = mHeight / 4;
        // Iterates from the end, so the list's last element becomes the first row.
        for (int i = mUserModelList.size() - 1; i >= 0; i--) {
            listLayout.addView(buildRow(mUserModelList.get(i), rowHeight), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            View line = new View(mContext);
            line.setBackgroundColor(Color.parseColor("#e3e3e3"));
            // A 1 px divider follows every row, including the last.
            listLayout.addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View buildRow(final UserModel userModel, int rowHeight) {
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (mLayoutWidth * 0.04);
        row.setPadding(padding, 0, padding, 0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mXiPuAccountCallBack != null) {
                    mXiPuAccountCallBack.onAccountItemClick(userModel);
                }
            }
        });

        TextView name = new TextView(mContext);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setText(userModel.getUsername());
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mLayoutWidth * 0.042));
        name.setTextColor(Color.parseColor("#333333"));
        LayoutParams nameParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.weight = 1;
        row.addView(name, nameParams);

        ImageView delete = new ImageView(mContext);
        delete.setClickable(true);
        delete.setBackgroundResource(SOCommonUtil.getRes4Mip(mContext, "xp_icon_clear"));
        // The delete icon is a square of rowHeight / 2.5, e.g. 100 px rows give 40 px.
        int deleteSize = (int) (rowHeight / 2.5);
        row.addView(delete, new LayoutParams(deleteSize, deleteSize));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes to the callback only on confirm; this view does not drop the row,
                // so it stays until build runs again.
                new XiPuClearAccDialog(mContext, new XiPuDialogCallback() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        if (mXiPuAccountCallBack != null) {
                            mXiPuAccountCallBack.onRemoveAccount(userModel);
                        }
                    }
                }).show();
            }
        });
        return row;
    }
}
