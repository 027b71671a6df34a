/*
 * Shows File items as rounded thumbnails loaded by Universal Image Loader, each with a delete icon
 * whose tap goes to the OnDeleteListener. Cells are sized from the screen, and MP4 entries show a
 * PNG thumbnail instead.
 */
package com.alranix.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alranix.cam.util.StoragePaths;
import com.alranix.cam.vcarr.R;

import java.io.File;
import java.util.List;

public class PicAdapter extends BaseAdapter {

	/**
	 * Raw list; every element must be a File or the cast in getView fails.
	 */
	List items;
	int screenWidth;
	int screenHeight;
	Context context;
	OnDeleteListener listener;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Placeholder app_logo while loading and for empty URIs, corners rounded by 15, memory cache,
	 * RGB_565 decoding.
	 */
	DisplayImageOptions options;
	{
		// 缩略图的显示参数
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_logo)
				.delayBeforeLoading(260).displayer(new RoundedBitmapDisplayer(15))
				.cacheInMemory(true).showImageForEmptyUri(R.drawable.app_logo).delayBeforeLoading(200).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public PicAdapter(Context context, List items, OnDeleteListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;

		DisplayMetrics display = this.context.getResources().getDisplayMetrics();
		screenWidth = display.widthPixels;
		screenHeight = display.heightPixels;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		File item = (File) items.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.picadapter, null);

			// Example: a 1920 by 1080 screen gives cells 1920*200/960 = 400 wide and 1080*200/640
			// = 337 high, integer division dropping the fraction.
			view.setLayoutParams(new AbsListView.LayoutParams(screenWidth * 200 / 960, screenHeight * 200 / 640));
			holder.picture = view.findViewById(R.id.iv_pic_gridivew);
			holder.deleteIcon = view.findViewById(R.id.iv_delete_icon_gridview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String uri = Uri.fromFile(item).toString();
		// A video URI gets .png for .mp4 and thumbnailDir for videoDir, pointing at its thumbnail
		// image.
		if (uri.contains(".mp4")){
			uri = uri.replace(".mp4", ".png").replace(StoragePaths.videoDir,
					StoragePaths.thumbnailDir);
		}
		// Set on every bind, because a recycled cell would otherwise delete the file of the row it
		// was first made for.
		holder.deleteIcon.setOnClickListener(new DeleteClickListener(this, item));
		imageLoader.displayImage(uri, holder.picture, options);
		return view;
	}
}
