/*
 * Caches a cell's two image views via setTag so recycled cells skip findViewById.
 */
package com.alranix.gallery.adapter;

import android.widget.ImageView;

/**
 * 
 * 在GridView的getView方法中存放缓存的显示项，提高GridView的速度
 * 
 * 
 */
class ViewHolder {
	public ImageView picture;
	public ImageView deleteIcon;
}
