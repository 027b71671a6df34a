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

import com.a.a.b.d_2;
import com.a.a.b.f_2;
import com.a.a.b.g_2;
import com.alranix.cam.util.StoragePaths;
import com.alranix.cam.vcarr.R;

import java.io.File;
import java.util.List;

public class PicAdapter extends BaseAdapter {

	List items;
	int screenWidth;
	int screenHeight;
	Context context;
	OnDeleteListener listener;
	g_2 imageLoader = g_2.a();
	d_2 options;
	{
		// 缩略图的显示参数
		options = new f_2()
				.a(R.drawable.app_logo)
				.d(260).a(new com.a.a.b.c.b(15))
				.a(true).b(R.drawable.app_logo).d(200).a(Bitmap.Config.RGB_565).a();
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

			view.setLayoutParams(new AbsListView.LayoutParams(screenWidth * 200 / 960, screenHeight * 200 / 640));
			holder.picture = (ImageView) view.findViewById(R.id.iv_pic_gridivew);
			holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete_icon_gridview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String uri = Uri.fromFile(item).toString();
		if (uri.contains(".mp4")){
			uri = uri.replace(".mp4", ".png").replace(StoragePaths.videoDir,
					StoragePaths.thumbnailDir);
		}
		holder.deleteIcon.setOnClickListener(new DeleteClickListener(this, item));
		imageLoader.a(uri, holder.picture, options);
		return view;
	}
}
