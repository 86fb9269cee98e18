/*
 * Feeds a grid of six fixed share targets, each an icon and a label taken from parallel arrays by
 * position. The position doubles as the platform id: getSharePlat returns it unchanged, matching
 * the SHARE_ constants 0 to 5 in array order. setItemHeight turns every cell into a square of that
 * size and redraws the grid.
 */
package com.lanvenix.midetec.listitem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.midetec.R;

public class ShareBookAdapter extends BaseAdapter {
	
	/**
	 * 第三方平台ID描述:<br>
	 * 0、新浪微博;<br>
	 * 1、QQ空间;<br>
	 * 2、腾讯微博;<br>
	 * 3、微信好友;<br>
	 * 4、微信朋友圈;<br>
	 * 5、和其他<br>
	 */
	public static final int SHARE_SINA_WEIBO = 0;
	public static final int SHARE_QQ_ZONE = 1;
	public static final int SHARE_TX_WEIBO = 2;
	public static final int SHARE_WX_FRIEND = 3;
	public static final int SHARE_WX_FRIENDS_CICLE = 4;
	public static final int SHARE_OTHER = 5;
	
	/**
	 * Both arrays must keep the same length and the order of the SHARE_ constants, since getCount
	 * uses images.length and getView indexes names by the same position.
	 */
	private int[] images = new int[]{R.drawable.set_sina,R.drawable.shuji_set_qrown,R.drawable.shuji_set_weibo,
			R.drawable.shuji_set_share_wei,R.drawable.shuji_set_share_cirle, R.drawable.ic_launcher};
	private String[] names = new String[]{"新浪微博","QQ空间", "腾讯微博", "微信好友", "微信朋友圈", "分享到其他"};
	
	private Context mContext;
	private int mItemHeight;
	private int mNumColumns;
	private AbsListView.LayoutParams mItemLayoutParams;

    public ShareBookAdapter(Context context) {
        mContext = context;
        mItemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        ViewHolder holder;
        
        // Only a RelativeLayout convertView is reused with its holder; anything else leads to a
        // fresh inflate.
        if (convertView != null && convertView instanceof RelativeLayout) {
        	view = convertView;
        	holder = (ViewHolder)view.getTag();
        } else {
            view = View.inflate(mContext, R.layout.share_item, null);
            ImageView ivImage = (ImageView)view.findViewById(R.id.iv_image);
            TextView tvName = (TextView)view.findViewById(R.id.tv_name);
            
            holder = new ViewHolder();
            holder.holder_image = ivImage;
            holder.holder_name = tvName;
            view.setTag(holder);
            view.setLayoutParams(mItemLayoutParams);
        }
        // Reapplies the current params when the width differs from mItemHeight; before
        // setItemHeight is called the height is 0 while the MATCH_PARENT width is -1, so every
        // bind reapplies them.
        if (view.getLayoutParams().width != mItemHeight){
        	view.setLayoutParams(mItemLayoutParams);
        }
        holder.holder_image.setImageResource(images[position]);
        holder.holder_name.setText(names[position]);
        
        return view;
	}
	
	public void setItemHeight(int height) {
        // An unchanged height returns early, avoiding new params and a full redraw.
        if (height == mItemHeight) {
            return;
        }
        mItemHeight = height;
        mItemLayoutParams = new AbsListView.LayoutParams(mItemHeight, mItemHeight); 
        notifyDataSetChanged();
    }
	
	public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }
	public int getNumColumns() {
        return mNumColumns;
    }

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHolder {
		ImageView holder_image;
		TextView holder_name;
    }
	
	/**
	 * 获取分享的那一平台的id
	 */
	public int getSharePlat(int position){
		return position;
	}

}
