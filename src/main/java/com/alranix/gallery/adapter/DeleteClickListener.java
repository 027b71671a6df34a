/*
 * Passes its row's file to the adapter's OnDeleteListener when the delete icon is tapped; this
 * class removes nothing itself.
 */
package com.alranix.gallery.adapter;

import android.view.View;

import java.io.File;

/**
 * 
 * 删除按键监听器
 * 
 *
 */
class DeleteClickListener implements View.OnClickListener {
	private final File file;
	final PicAdapter adapter;

	DeleteClickListener(PicAdapter picAdapter, File item) {
		this.adapter = picAdapter;
		this.file = item;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onDelete(file);

	}
}
