/*
 * Finds or creates a cache subdirectory, named by one of the type constants. It prefers the app's
 * external files directory and falls back to a package-named folder on the extra storage card
 * path; null means neither place was usable.
 */
package com.lanrefen.healson.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存文件路径工具类
 */
public class CacheFileUtils {

	public static final String TYPE_LOG = "log";//日志文件
	public static final String CACHE_IMG = "img";//缓存图片
	public static final String CACHE_TEMP = "temp";//临时文件

	/**
	 * Description:根据缓存所在磁盘获取指定类别的缓存文件路径；
	 *
	 * @param context
	 * @param fileType
	 * @return
	 */
	public static File getFileDir(Context context, String fileType) {
		File downloadDir;
		if (SDCardUtils.isMounted()) {//默认外部存储卡
			File sdDir = context.getExternalFilesDir(null);//应用外部文件目录
			downloadDir = new File(sdDir, fileType);
			// A directory that is missing and cannot be made sends the lookup to the extra card
			// instead.
			if (!downloadDir.exists() && !downloadDir.mkdir())
				return getOtherExDir(context, fileType);
		} else {//扩展外部存储卡
			return getOtherExDir(context, fileType);
		}
		return downloadDir;
	}

	/**
	 * Description:获取扩展的外部存储
	 *
	 * @param context
	 * @param fileType
	 * @return
	 */
	public static File getOtherExDir(Context context, String fileType) {
		String sdcardPath = SDCardUtils.getExternalSdCardPath();
		if (sdcardPath != null) {
			File sdcardDir = new File(sdcardPath, context.getPackageName());
			File downloadDir = new File(sdcardDir, fileType);
			// mkdirs also creates the package folder under the card path when it is absent.
			if (!downloadDir.exists() && !downloadDir.mkdirs()) {
				return null;
			}
			return downloadDir;
		}
		return null;
	}

}
