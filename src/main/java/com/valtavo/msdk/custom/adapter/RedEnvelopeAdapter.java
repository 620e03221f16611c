/*
 * Supplies views for a menu of BallMenuModel entries, each shown as an icon with a name, and
 * tracks one selected entry. setListData must be called before the adapter is used, because
 * getCount reads the list directly. getView sizes each row from the screen's shorter side when the
 * row is first inflated. On every bind it picks the selected or normal colour and icon by
 * comparing position with selectIndex. A tap or setFirstSelectPosition moves selectIndex, redraws
 * the rows, and passes the chosen model to the ItemClickListener.
 */
package com.valtavo.msdk.custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.model.BallMenuModel;

import java.util.List;

public class RedEnvelopeAdapter extends BaseAdapter {
    private Context mContext;
    private List<BallMenuModel> mBallMenuModelList;

    /**
     * A value of -1 means no row is selected. Any other value is matched against position in
     * getView.
     */
    private int selectIndex = -1;
    /**
     * A value of 0 means unset, and getView then falls back to its built-in hex colours. This
     * means a colour value of exactly 0 can never be chosen.
     */
    private int pressTextColor = 0;
    private int normalTextColor = 0;
    private ItemClickListener mItemClickListener;

    public RedEnvelopeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list is kept by reference, so changes the caller makes to it show on the next redraw.
     * The listener must be non-null, because clicks and setFirstSelectPosition call it without a
     * check.
     */
    public void setListData(List<BallMenuModel> mBallMenuModelList,ItemClickListener mItemClickListener) {
        this.mBallMenuModelList = mBallMenuModelList;
        this.mItemClickListener = mItemClickListener;
    }

    public void setPressTextColor(int pressTextColor) {
        this.pressTextColor = pressTextColor;
    }

    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    @Override
    public int getCount() {
        return mBallMenuModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBallMenuModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface ItemClickListener {
        void onItemClick(BallMenuModel model);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Row height is worked out only here, when a view is first inflated. Recycled views
            // keep the height they were given, even if the item count later changes.
            convertView = LayoutInflater.from(mContext).inflate(SOCommonUtil.getRes4Lay(mContext,"xp_ball_item2"), parent, false);
            holder.linearLayout = (LinearLayout) convertView.findViewById(SOCommonUtil.getRes4Id(mContext,"xp_ll2"));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.linearLayout.getLayoutParams();

            // The shorter screen side is used so that rows get the same size in portrait and
            // landscape.
            int minLenth = -1;
            //获取屏幕横纵小的一方边长
            if (SODensityUtil.getScreenHeight(mContext) > SODensityUtil.getScreenWidth(mContext)) {
                minLenth = SODensityUtil.getScreenWidth(mContext);
            } else {
                minLenth = SODensityUtil.getScreenHeight(mContext);
            }

            //不多于4个时按1/4等分
            if (getCount() <= 4) {
                // For a shorter side of 1080 px, four or fewer items give rows of 1080 / 4 = 270
                // px, and five or more give 1080 / 4.5 = 240 px.
                layoutParams.height = minLenth / 4;
            } else {//多于4个时按1/4.5计算高度
                double viewHeght = minLenth / 4.5;
                // The int cast truncates: for example, 1000 / 4.5 = 222.2 becomes 222.
                layoutParams.height = (int) viewHeght;
            }

            holder.linearLayout.setLayoutParams(layoutParams);

            holder.imageView = (ImageView) convertView.findViewById(SOCommonUtil.getRes4Id(mContext,"xp_iv"));
            holder.textView = (TextView) convertView.findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BallMenuModel ballMenuModel = mBallMenuModelList.get(position);

        // For the selected row, pressTextColor is used if it has been set, and the selected icon
        // is loaded. Every other row takes the normal colour and the normal icon.
        if (position == selectIndex) {
            if (pressTextColor == 0) {
                holder.textView.setTextColor(Color.parseColor("#ff2d35"));
            } else {
                holder.textView.setTextColor(pressTextColor);
            }
            // Glide loads the image asynchronously, and the drawable is applied only when a
            // non-null resource arrives.
            Glide.with(mContext).load(ballMenuModel.getSelected_icon()).centerCrop().into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (resource != null) {
                        holder.imageView.setImageDrawable(resource);
                    }
                }
            });
        } else {
            if (normalTextColor == 0) {
                holder.textView.setTextColor(Color.parseColor("#d1d1d1"));
            } else {
                holder.textView.setTextColor(normalTextColor);
            }
            Glide.with(mContext).load(ballMenuModel.getIcon()).centerCrop().into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (resource != null) {
                        holder.imageView.setImageDrawable(resource);
                    }
                }
            });
        }

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is updated before notifyDataSetChanged so that every visible row
                // redraws with the new selection, and only then is the listener given the tapped
                // model.
                setSelectIndex(position);
                notifyDataSetChanged();
                mItemClickListener.onItemClick(mBallMenuModelList.get(position));
            }
        });
        holder.textView.setText(mBallMenuModelList.get(position).getMenu_name());
        return convertView;
    }

    private void setSelectIndex(int index){
        this.selectIndex = index;
    }

    /**
     * With an empty list, only the index is stored: nothing is redrawn and no callback fires.
     * Otherwise position must lie inside the list, or get throws IndexOutOfBoundsException.
     */
    public void setFirstSelectPosition(int position){
        this.selectIndex = position;
        if (mBallMenuModelList.size() > 0){
            notifyDataSetChanged();
            mItemClickListener.onItemClick(mBallMenuModelList.get(position));
        }
    }

    private class ViewHolder{
        private LinearLayout linearLayout;
        private ImageView imageView;
        private TextView textView;
    }
}
