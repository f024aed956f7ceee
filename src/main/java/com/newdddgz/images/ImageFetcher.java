/*
 * Keeps the resource id shown while an image loads and the ImageCache that callers assign through
 * two setters.
 */
package com.newdddgz.images;

/**
 * 图片下载器：保存加载中显示的图片和所用的缓存。
 */
public class ImageFetcher {

	private int mLoadingImage;
	private ImageCache mImageCache;

	/** 设置加载过程中显示的图片 **/
	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/** 设置图片缓存 **/
	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

}
