/*
 * Encodes, decodes, resizes, rotates, recolours and saves Android bitmaps. The size-limited save
 * path runs through the saveBitmap overloads. It optionally stamps a scaled icon in the top-right
 * corner, then qualityCompressAndSaveBitmap lowers JPEG quality, in steps chosen by getStep, until
 * the output fits a KB limit, and writes the file. The two getSmallBitmap helpers decode twice:
 * once for bounds only, then with a sample size from calculateInSampleSize. Both file-writing
 * methods recycle the bitmap passed in, whether they succeed or fail, so callers must not use that
 * bitmap afterwards.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.widget.ImageView;

import com.android.thinkive.framework.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName PictureUtils.java
 * @Description 压缩图片工具类
 */
public class PictureUtils {

    /**
     * JPEG quality, out of 100, used only by bitmapToString.
     */
    private static final int compressVal = 75;

    /**
     * 图片转成string
     *
     * @param bitmap
     * @return
     */
    public static String bitmapToString(Bitmap bitmap) {
        // Compresses to JPEG at quality 75, then Base64-encodes with NO_WRAP, so the result is one
        // line with no embedded newlines.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressVal, baos);
        byte[] bytes = baos.toByteArray();
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return base64;
    }

    /**
     * yuv压缩
     */
    public static String yuvImageToString(YuvImage yuvimage) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses the whole frame, from (0,0) to full width and height, at a fixed quality of
        // 80 rather than compressVal.
        yuvimage.compressToJpeg(new Rect(0, 0, yuvimage.getWidth(), yuvimage.getHeight()), 80, baos);
        byte[] bytes = baos.toByteArray();
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return base64;
    }

    /**
     * 计算压缩比例值
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A value of 1 means no subsampling; it is kept when the source already fits inside both
        // targets.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    /**
     * 通过压缩存到本地的图片
     *
     * @param bm
     * @param imgSize
     * @param path
     */
    public static String qualityCompressAndSaveBitmap(Bitmap bm, int imgSize, String... path) {
        // path must hold at least two entries, a directory and a file name, because it is read as
        // path[0] and path[1]. With fewer entries, the index error is caught and the method
        // returns null.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int quality = 100;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            MyLogger.e(String.format("当前图片大小为:%sKB图片最大阈值为%sKB", baos.toByteArray().length / 1024, imgSize + " "));
            // The loop stops once the JPEG is at most imgSize KB or quality is 1 or lower. The
            // smallest reachable values are 16-15=1 and 2-2=0, so quality never goes negative.
            while (baos.toByteArray().length > imgSize * 1024 && quality > 1) {
                MyLogger.e("达到阈值,触发质量压缩");
                // Above quality 15 the step depends on how far the output is over the limit; at 15
                // or below it is a fixed 2. Example: with imgSize 200 the limit is 204800 bytes,
                // and a 600000-byte output is 395200 over, which is more than the limit, so
                // quality drops 100 to 85.
                if (quality > 15) {
                    quality = quality - getStep(baos.toByteArray().length, imgSize * 1024);
                } else {
                    quality = quality - 2;
                }
                // Clears the buffer so the next compress replaces the bytes instead of appending
                // to them.
                baos.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                MyLogger.e("质量压缩后:" + (baos.toByteArray().length / 1024) + " kb ");
            }
            MyLogger.e("final quality==" + quality);
            // path[0] is the parent directory and path[1] the name, which should include its
            // extension.
            File file = new File(path[0], path[1]);
            File parentPath = file.getParentFile();
            //判断目录在不在 不在则创建
            if (!parentPath.exists()) {
                parentPath.mkdirs();
            }
            if (!file.exists()) {//文件不存在 则创建
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Writes the bytes from the last compression, which are the ones that met the
                // limit or hit the quality floor.
                baos.writeTo(fos);
            } finally {
                fos.close();
            }
            return file.getAbsolutePath();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            try {
                baos.flush();
                baos.close();
                if (bm != null) {
                    bm.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when an exception was caught above.
        return null;
    }

    /**
     * Chooses the quality decrement from the excess over needSize. An excess greater than needSize
     * gives 15, greater than half of it gives 5, and anything else gives 2. Example: needSize
     * 102400 and outSize 160000 give an excess of 57600; that exceeds 51200, so the step is 5.
     */
    private static int getStep(int outSize, int needSize) {
        int val = outSize - needSize;
        // val 的值与需要的图片大小比较  压缩步骤会不同
        if (val > needSize) {
            return 15;
        } else if (val > (needSize / 2)) {
            return 5;
        }
        return 2;
    }

    /**
     * 通过压缩存到本地的图片
     *
     * @param context
     * @param bp
     * @param path    必须包含文件格式名称
     */
    public static String saveBitmap(Context context, Bitmap bp, String... path) {
        // Passes a null icon, so the watermark step in the final overload is always skipped.
        return saveBitmap(bp, null, path);
    }

    /**
     * 通过压缩存到本地的图片
     *
     * @param userBitmap 用户头像
     * @param iconBitmap 图标
     * @param path       必须包含文件格式名称
     * @return
     */
    public static String saveBitmap(Bitmap userBitmap, Bitmap iconBitmap, String... path) {
        // The KB limit comes from the "IMG_SIZE" system config entry; a missing or non-numeric
        // value makes parseInt throw NumberFormatException.
        int imgSize = Integer.parseInt(ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE"));
        return saveBitmap(userBitmap, imgSize, iconBitmap, path);
    }

    /**
     * 将bitmap按所需大小压缩并保存
     *
     * @param userBitmap 用户头像
     * @param imgSize    需要的文件大小  单位 KB
     * @param path       包含图片路径名
     * @return null表示为转换失败 , 不为空则成功
     */
    public static String saveBitmap(Bitmap userBitmap, int imgSize, Bitmap iconBitmap, String... path) {
        // The watermark is applied only when the config flag is exactly the string "true" and an
        // icon is supplied.
        if ("true".equals(ConfigManager.getInstance().getSystemConfigValue("isNeedWatermark")) && iconBitmap != null) {
            // The factor makes the icon half as wide as the photo, and both axes use it to keep
            // the aspect ratio. Example: a 1200-wide photo and a 300-wide icon give 2.0, so the
            // icon becomes 600 wide.
            float widthRatio = userBitmap.getWidth() * 0.5f / iconBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(widthRatio, widthRatio);
            Bitmap pitureWaterMark = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), matrix, true);
            // The caller's icon is recycled here, so it cannot be reused after this call.
            iconBitmap.recycle();
            // userBitmap now refers to the composited copy, which qualityCompressAndSaveBitmap
            // recycles after saving.
            userBitmap = saveWaterMark(userBitmap, pitureWaterMark);
            pitureWaterMark.recycle();
        }
        return qualityCompressAndSaveBitmap(userBitmap, imgSize, path);
    }

    /**
     * 添加水印
     *
     * @param package_name
     * @param bp
     * @return
     */
    private static Bitmap saveWaterMark(Bitmap package_name, Bitmap bp) {
        // Returns a new ARGB_8888 bitmap the size of the source, with the source drawn at the
        // origin and the mark drawn over it.
        if (package_name == null) {
            return null;
        }
        int w = package_name.getWidth();
        int h = package_name.getHeight();
        int picW = bp.getWidth();
        int picH = bp.getHeight();
        Bitmap conformBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(conformBitmap);
        cv.drawBitmap(package_name, 0, 0, null);// 在 0，0坐标开始画入src
        // Places the mark 5 px from the right and top edges. Example: w=1200 and picW=600 give
        // x=595, y=5.
        cv.drawBitmap(bp, w - picW - 5, 5, null);// 在src的右上角画入水印
        cv.save();// 保存
        cv.restore();// 存储
        return conformBitmap;
    }

    /**
     * 根据路径获取小图片
     *
     * @param path
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getSmallBitmap(String path, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // The flag must be cleared before the second decode, or it would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 根据buffer获取小图片
     *
     * @param buff
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getSmallBitmap(byte[] buff, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass bounds-then-decode sequence as the path overload, applied to the byte
        // array.
        BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
    }

    /**
     * 放大缩小图片
     *
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) throws IllegalArgumentException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale;
        // Landscape or square images are fitted to width w and portrait images to height h; the
        // other side follows the aspect ratio. Example: 800x600 with w=400 gives scale 0.5 and
        // 400x300, whatever h is.
        if ((float) width / height >= 1) {
            scale = w / (float) width;
        } else {
            scale = h / (float) height;
        }
        matrix.postScale(scale, scale);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * 将bitmap保存为文件
     *
     * @param bp
     * @param destPath
     * @return
     */
    public static String saveBitmap(Bitmap bp, String destPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Saves at JPEG quality 100 with no size limit. It returns the absolute path, or null
            // when any step throws; bp is recycled in the finally block either way.
            bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            File tmpFile = new File(destPath);
            File parentFile = tmpFile.getParentFile();
            // If destPath has no parent component, getParentFile returns null and the resulting
            // exception is caught, giving null.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!tmpFile.exists()) {//文件不存在 则创建
                tmpFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
                baos.writeTo(fos);
            } finally {
                fos.close();
            }
            return tmpFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.flush();
                baos.close();
                if (bp != null) {
                    bp.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 删除临时文件
     *
     * @param destPath
     * @return boolean
     * @throws IOException
     */
    public static boolean deleteTempFile(String destPath) throws IOException {
        // A file that does not exist counts as deleted and returns true; otherwise the result of
        // delete is returned.
        File tmpFile = new File(destPath);
        if (tmpFile.exists()) {
            return tmpFile.delete();
        }
        return true;
    }

    /**
     * 获得扩展头
     *
     * @param fileName
     * @return
     */
    public static String getExtensionName(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            int i = fileName.lastIndexOf('.');

            // Returns the text after the last dot, for example "a.tar.gz" gives "gz". With no dot,
            // or a dot at the very end, the whole name is returned, for example "name." stays
            // "name."; null and "" come back unchanged.
            if ((i > -1) && (i < (fileName.length() - 1))) {
                return fileName.substring(i + 1);
            }
        }
        return fileName;
    }


    /**
     * 旋转图片
     *
     * @param inputBitmap
     * @param degree
     * @param isRecycle
     * @return 该方法会根据isRecycle的真假来，并且bitmap不是被旋转的bitmap才会删除原始bitmap
     */
    public static Bitmap rotateBitmap(Bitmap inputBitmap, int degree, boolean isRecycle) {
        // Any multiple of 360, including 0 and negative multiples, returns the same instance with
        // no copy and no recycling.
        if (degree % 360 == 0) {
            return inputBitmap;
        }
        int w = inputBitmap.getWidth();
        int h = inputBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bitmap = Bitmap.createBitmap(inputBitmap, 0, 0, w, h, matrix, true);
        // createBitmap can return the input itself, so recycling is skipped in that case to keep
        // the returned bitmap usable.
        if (isRecycle && (bitmap != inputBitmap)) {
            inputBitmap.recycle();
        }

        return bitmap;
    }

    /**
     * Has no shortcut for 0 degrees. On OutOfMemoryError it returns the input unrotated; otherwise
     * the input is recycled whenever a new bitmap was produced.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int orientationDegree) {
        Matrix m = new Matrix();
        m.postRotate(orientationDegree);

        Bitmap bm1 = null;
        try {
            bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (OutOfMemoryError error) {
        }

        if (bm1 == null) {
            bm1 = bm;
        }
        if (bm != bm1) {
            bm.recycle();
        }
        return bm1;
    }

    /**
     * 得到照片旋转的角度
     */
    public static int getBitmapDegree(String file) {
        // Maps the EXIF orientation tags for 90, 180 and 270 to those degrees. Every other value,
        // including flipped orientations and an unreadable file, yields 0.
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        }
        return digree;
    }

    /**
     * 用字节方式加载图片
     *
     * @param content
     * @return
     */
    public static Bitmap loadBitmapWithByte(byte[] content) {
        // Returns null when decoding fails, throws or runs out of memory; errors are printed,
        // never rethrown.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, option);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 用文件方式加载图片
     *
     * @param path
     * @return
     */
    public static Bitmap loadBitmapWithFile(String path) {
        // Same behaviour as loadBitmapWithByte, but decodes from a file path.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(path, option);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 快捷设置一组线性变换Filter，搭配ImageView或者ImageButton使用，修改颜色alpha是否可以成功未知
     *
     * @param imageView
     * @param a
     * @param r
     * @param g
     * @param b
     */
	public static void setIconColor(ImageView imageView, int a, int r, int g, int b) {
		// The RGB rows ignore the source colour and output the constants r, g and b. Alpha becomes
		// source alpha times a/255, so the icon keeps its shape but is filled with one colour; for
		// example, a=128 roughly halves each pixel's alpha.
		float[] cMatrix = new float[]{
				0, 0, 0, 0, r,
				0, 0, 0, 0, g,
				0, 0, 0, 0, b,
				0, 0, 0, a / 255f, 0};
		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

	public static void setIconColor(ImageView imageView, String colorStr) {
		// An unparseable colour string makes Color.parseColor throw IllegalArgumentException,
		// which is not caught here.
		int color = Color.parseColor(colorStr);
        setIconColor(imageView, Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	}

    /**
     * 改变Bitmap中非透明部分的颜色
     *
     * @param source             作用于source之上
     * @param aimColorStr        目标色
     * @return 返回一个新的Bitmap
     */
    public static Bitmap setBitmapColor(final Bitmap source, String aimColorStr){
        // Rejects a null or recycled source by throwing instead of returning null.
        if (source == null || source.isRecycled()){
            throw new RuntimeException("source exception!!!");
        }
        int aimColor;
        try {
            // The string is trimmed before parsing. A null or invalid value is rethrown as one
            // RuntimeException.
            aimColor = Color.parseColor(aimColorStr.trim());
        } catch (Exception e){
            throw new RuntimeException("aimColorStr error!!!");
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Row-major buffer: count advances across each row in turn, which matches the stride of
        // width passed to setPixels.
        int[] arrayColor = new int[width * height];
        int count = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int alpha = Color.alpha(source.getPixel(j, i));
                // Any non-zero alpha, even a faint edge pixel, gets the full target colour
                // including its alpha, so soft edges become hard.
                if (alpha != 0){
                    arrayColor[count] = aimColor;
                } else {
                    // Fully transparent pixels stay fully transparent.
                    arrayColor[count] = Color.parseColor("#00000000");
                }
                count++;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(arrayColor, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 设置Drawableb颜色
     */
    public static Drawable setDrawableColor(Drawable drawable, String colorStr){
        return setDrawableColor(drawable, Color.parseColor(colorStr));
    }
    public static Drawable setDrawableColor(Drawable drawable, int color){
        ColorStateList csl = ColorStateList.valueOf(color);
        // The wrapped drawable carries the tint, so callers should use the returned object rather
        // than the one they passed in.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, csl);
        return wrappedDrawable;
    }
}
