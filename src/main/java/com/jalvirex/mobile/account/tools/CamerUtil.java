package com.jalvirex.mobile.account.tools;

import android.hardware.Camera;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lazily created singleton without synchronization; call it from one thread.
 */
public class CamerUtil {
	private static final String tag = "camera";
	private static CamerUtil myCamPara = null;
	private CamerUtil() {

	}
	public static CamerUtil getInstance() {
		if(myCamPara == null) {
			myCamPara = new CamerUtil();
			return myCamPara;
		} else {
			return myCamPara;
		}
	}

	private CameraSizeComparator sizeComparator = new CameraSizeComparator();

	/**
	 * Orders sizes by width alone, so sizes of equal width keep no defined order among themselves.
	 */
	public class CameraSizeComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}

	}

	/**
	 * 按宽度升序排序后，取第一个宽高都大于给定值且宽高比接近4:3的预览尺寸；
	 * 没有符合条件的则取最后一个
	 */
	public Camera.Size getPreviewSize(List<Camera.Size> list, int th,
			int tw) {
		// Sorts the caller's list in place.
		Collections.sort(list, sizeComparator);

		int i = 0;
		for (Camera.Size s : list) {
			i++;
			// Width is compared with th and height with tw. If nothing matches, the loop finishes
			// with i at the list size and the widest size is returned; an empty list throws.
			if ((s.width > th) && (s.height > tw)) {
				if (equalRate(s, 1.33f)) {
					Log.i(tag, "最终设置预览尺寸:" + "w = " + s.width
							+ "h = " + s.height);
					break;
				}
			}
		}
		return list.get(i-1);
	}

	/**
	 * 得到最合适照片尺寸
	 */
	public Camera.Size getPictureSize(List<Camera.Size> list, int th,
			int tw) {
		Collections.sort(list, sizeComparator);

		int i = 0;
		for (Camera.Size s : list) {
			i++;
			if ((s.width > th) && (s.height > tw)) {

				if (equalRate(s, 1.33f)) {
					Log.i(tag, "最终设置图片尺寸:" + "w = " + s.width
							+ "h = " + s.height);
					break;
				}
			}

		}
		return list.get(i-1);
	}

	public boolean equalRate(Camera.Size s, float rate) {
		float r = (float) (s.width) / (float) (s.height);
		// A ratio within 0.2 of the target counts as equal, so with 1.33, 640x480 (1.33) and
		// 1280x720 (1.78) give true and false.
		if (Math.abs(r - rate) <= 0.2) {
			return true;
		} else {
			return false;
		}
	}
}
