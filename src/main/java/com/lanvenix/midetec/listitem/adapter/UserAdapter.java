/*
 * Shows saved user accounts, each with a rounded avatar, a name and a delete button. The adapter
 * owns its own BitmapUtils, loads each avatar from the URL that getMaxImageUrl builds from the
 * user's cover, and rounds the bitmap when it arrives. Delete asks for confirmation through
 * PromptManager, then drops the user and refreshes the list.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lanvenix.midetec.R;
import com.lanvenix.midetec.domain.User;
import com.lanvenix.midetec.network.NetWorkConfig;
import com.lanvenix.midetec.util.ImageUtils;
import com.lanvenix.midetec.util.PromptManager;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	private BitmapUtils bitmapUtils;
	private ViewHolder holder;
	private Context context = null;
	private List<User> users;
	
	public UserAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
		// A fresh BitmapUtils for each adapter, so the default image set below affects only this
		// adapter's loads.
		this.bitmapUtils = new BitmapUtils(context);

		final Bitmap roundedBitmap = ImageUtils
				.getRoundedBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.user_default_icon));// 处理过的圆角bitmap
		bitmapUtils.configDefaultLoadingImage(roundedBitmap);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.user_login_item, null);
			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_icon);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.iv_user_delete);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		User user = users.get(position);
		
		// Every cover, 0 included, is passed to getMaxImageUrl; unlike the talk rows, there is no
		// branch for a missing avatar.
		bitmapUtils.display(holder.userIcon, NetWorkConfig
				.getMaxImageUrl(user.getCover()), new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				// The loaded bitmap is rounded before display, matching the rounded default
				// loading image.
				container.setImageBitmap(ImageUtils.getRoundedBitmap(bitmap));
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				// On failure the default icon is set as the view's background, not as its image
				// drawable.
				container.setBackgroundResource(R.drawable.user_default_icon);
			}
		});
		
		holder.userName.setText(user.getName());
		// The listener captures this bind's position, so confirming removes the index the row
		// showed when it was last bound.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PromptManager.showDialog(context, context
						.getString(R.string.delete_user_info),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Removes from the list passed in, so the caller's list changes
								// too, and the stored user, so it is not listed again.
								users.remove(position).deletePhysics();
								// Rebinds all rows, replacing the positions that older listeners
								// captured before the removal shifted later users up by one.
								notifyDataSetChanged();
							}
						});
			}
		});
		
		return convertView;
	}

	/**
	 * Cached views for one row, stored in its tag so findViewById runs once per inflated view.
	 */
	static class ViewHolder {
		ImageView userIcon;
		TextView userName;
		ImageView delete;
	}
}
