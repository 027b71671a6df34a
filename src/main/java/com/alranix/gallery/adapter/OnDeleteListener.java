/*
 * Callback told which file a row's delete icon asked to remove.
 */
package com.alranix.gallery.adapter;

import java.io.File;

/**
 * 
 * 用于定义删除状态的接口
 * 
 * 
 */
public interface OnDeleteListener {
	public void onDelete(File file);
}
