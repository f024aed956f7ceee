/*
 * Gives the app's private and external storage paths and the package name. It also sums a folder's
 * bytes recursively, turns a byte count into a short unit string and deletes a file tree. The path
 * getters need the Context passed to the constructor; the size, format and delete helpers work on
 * whatever File or number they are given.
 */
package com.evrovio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存清理工具：路径、文件夹大小、大小格式化、删除
 */
public class CacheCleanUtils {

	private Context mContext;

	public CacheCleanUtils(Context context) {
		mContext = context;
	}

	/**
	 * 应用私有文件目录
	 */
	public String getFILESPATH() {
		return mContext.getFilesDir().getPath();
	}

	/**
	 * SD卡根目录
	 */
	public String getSDPATH() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public String getPackageName() {
		return mContext.getPackageName();
	}

	/**
	 * 文件夹大小（递归），文件夹不存在时抛出异常
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		// listFiles returns null for a path that is not a readable directory, so the caller must
		// pass an existing folder; each subfolder recurses and adds its own total.
		File[] fileList = file.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * 格式化文件大小：B、K、M、G
	 */
	public String FormetFileSize(long fileS) {
		// Each threshold is a power of 1024: 1536 is not below 1024 but is below 1048576, so it
		// prints 1536/1024 as "1.50K". With the "#.00" pattern a value under 1 has no leading
		// digit, so 0 gives ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 删除文件或文件夹（递归）
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				// Children are removed first because File.delete leaves a non-empty directory in
				// place.
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

}
