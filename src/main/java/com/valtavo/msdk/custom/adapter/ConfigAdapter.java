/*
 * Backs a ListView with an array of strings: each row is a padded TextView, and a tap passes that
 * row's text to XiPuConfigCallback. notifyUserDataChange swaps the array and redraws the list.
 */
package com.valtavo.msdk.custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuConfigCallback;

/**
 * 参数config列表适配器，每行 "key :  value"，点击回调该行内容
 */
public class ConfigAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mContents;
    private XiPuConfigCallback mXiPuConfigCallback;

    public ConfigAdapter(Context context, String[] contents, XiPuConfigCallback xiPuConfigCallback) {
        mContext = context;
        mContents = contents;
        mXiPuConfigCallback = xiPuConfigCallback;
    }

    public void notifyUserDataChange(String[] contents) {
        mContents = contents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array shows an empty list instead of failing.
        return mContents == null ? 0 : mContents.length;
    }

    @Override
    public Object getItem(int position) {
        return mContents[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast back to TextView, which holds because this adapter only creates
        // TextViews.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            int padding = SODensityUtil.dip2px(mContext, 10);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#333333"));
        }
        final String content = mContents[position];
        textView.setText(content);
        // The listener is set again on every bind, so a recycled view reports the text of the row
        // it now shows.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, taps do nothing.
                if (mXiPuConfigCallback != null) {
                    mXiPuConfigCallback.configListItemClick(content);
                }
            }
        });
        return textView;
    }
}
