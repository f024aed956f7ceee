/*
 * Creates, if missing, a folder named uniqueName in the app's internal cache directory for stored
 * images.
 */
package com.newdddgz.images;

import android.content.Context;

import java.io.File;

/**
 * 图片的磁盘缓存：应用缓存目录下以uniqueName命名的文件夹。
 */
public class ImageCache {

	private File mDiskCacheDir;

	public ImageCache(Context context, String uniqueName) {
		mDiskCacheDir = new File(context.getCacheDir(), uniqueName);
		if (!mDiskCacheDir.exists()) {
			mDiskCacheDir.mkdirs();
		}
	}

}
