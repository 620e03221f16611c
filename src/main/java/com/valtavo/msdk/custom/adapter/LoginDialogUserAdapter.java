/*
 * Backs the login dialog's account list with a List<UserModel> that it shares with its creator
 * rather than copying. notifyUserDataChange refills that same list in place and then calls
 * notifyDataSetChanged. getView creates an AccountView only when there is no view to recycle, and
 * keeps a UserListHolder in the view's tag. releaseUserAdapter drops the context, inflater and
 * list.
 */
package com.valtavo.msdk.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuUserAdapterCallback;
import com.valtavo.msdk.custom.view.AccountView;
import com.valtavo.msdk.model.UserModel;

import java.util.List;

/**
 * 登录弹窗的用户列表适配器
 */
public class LoginDialogUserAdapter extends BaseAdapter {
	
	private static final String TAG = LoginDialogUserAdapter.class.getName(); 
	
	private LayoutInflater layoutInflater;
	
	/**
	 * This is the same list object passed to the constructor, so clearing or refilling it here
	 * also changes the caller's list.
	 */
	private List<UserModel> mUsers;

	private XiPuUserAdapterCallback userAdapterListener;
	private Context mContext;

	/**
	 * mUsers must be non-null, because its size is read for logging straight away.
	 */
	public LoginDialogUserAdapter(Context mContext, List<UserModel> mUsers, XiPuUserAdapterCallback userAdapterListener) {
		this.mContext = mContext;
		this.mUsers = mUsers;
		this.userAdapterListener = userAdapterListener;
		SOLogUtil.d(TAG, "LoginDialogUserAdapter() size: " + mUsers.size());
		layoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * A null or empty argument leaves the list empty, so the dialog shows no rows.
	 */
	public void notifyUserDataChange(List<UserModel> userModelList) {
		if(this.mUsers.size() > 0) {
			this.mUsers.clear();
		}
		if(userModelList != null && userModelList.size() > 0) {
			this.mUsers.addAll(userModelList);
		}
		SOLogUtil.d(TAG, "userModelList: " + (userModelList == null ? 0 : userModelList.size()));
		SOLogUtil.d(TAG, "mUsers: " + mUsers.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable across refills.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserListHolder userHolder = null;
		// Recycled views get their holder back from the tag instead of building a new one.
		if (convertView == null) {
			convertView = new AccountView(mContext);
			userHolder = new UserListHolder(convertView);
			convertView.setTag(userHolder);
		}
		else {
			userHolder = (UserListHolder) convertView.getTag();
		}

		final UserModel userModel = mUsers.get(position);
		
		return convertView;
	}
	
	
	
	public class UserListHolder {
		private int mPosition;
		public ImageButton mXpIb_userlist_del;
		public TextView mXpTv_userlist_name;
		public AccountView mAccountView;


		public UserListHolder(View view) {
			mAccountView = new AccountView(mContext);
		}
	}

	/**
	 * 释放资源
	 */
	public void releaseUserAdapter() {
		// After this runs, getCount and getView would dereference a null list. Call it only once
		// no view still uses this adapter.
		if(mContext!=null){
			mContext=null;
		}
		if(layoutInflater != null) {
			layoutInflater = null;
		}
		if(mUsers != null) {
			if(mUsers.size() > 0) {
				mUsers.clear();
			}
			mUsers = null;
		}
	}
}
