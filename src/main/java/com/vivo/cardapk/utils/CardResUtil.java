/*
 * Helpers for a card that draws with the music app's resources and with images from the network.
 * Resource lookups turn names into ids in the music app's package through the Resources of a
 * context the caller passes in. They then load drawables, strings or views, and on failure they
 * log and return null or do nothing instead of throwing. DownloadImageTask fetches a URL off the
 * main thread and may center-crop the result to the target view's width. On the main thread it
 * hands the bitmap to a listener, or sets it on the view rounded, or falls back to a default
 * drawable. Other helpers read the music app's manifest meta-data, tint images for night mode or
 * call a platform night-mode hook by reflection.
 */
package com.vivo.cardapk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;

public class CardResUtil {
    private static final String TAG = "IMusicCardApk";

    /**
     *  音乐App的包名
     */
    private static final String MAIN_APK_PACKAGE_NAME = "com.android.bbkmusic";
    /**
     * 默认颜色 透明黑40%
     */
    private static int DEFAULT_COLOR = 0x66000000;
    /**
     * 黑夜颜色
     */
    private static int NIGHT_COLOR = Color.WHITE;

    /**
     * 设置视图文字，有判空
     */
    public static void setText(TextView textView, String textStr) {
        // Both must be non-null; an empty string still passes and clears the view.
        if (textView != null && textStr != null) {
            textView.setText(textStr);
        } else {
            LogUtils.e(TAG, "set text failed : textView is "
                    + (textView == null ? " null " : textView.toString())
                    + " , textStr is " + (textStr == null ? " null " : textStr));
        }
    }

    /**
     * 设置图片，有判空
     */
    public static void setImageUrl(Context context, ImageView imageView, String url, Drawable drawable,
                                   PictureDownLoadFinishListener pictureDownLoadFinishListener) {
        LogUtils.d(TAG, "url = " + url);
        // url is not checked here. A null or malformed url fails inside doInBackground, and then
        // the listener gets null, or the view gets the fallback drawable when there is no
        // listener.
        if (imageView != null && drawable != null) {
            // This constructor leaves mImageWidth at 0, so centerCrop returns the downloaded
            // bitmap unscaled.
            new DownloadImageTask(context, imageView, drawable, pictureDownLoadFinishListener).execute(url);
        } else {
            LogUtils.e(TAG, "set image url failed : imageView is " +
                    (imageView == null ? " null " : " is not null ") + " , drawable is "
                    + (drawable == null ? " null " : " is not null "));
        }
    }

    /**
     * 获取网络图片，并对外提供接口
     */
    public static void getImageByUrl(String url, PictureDownLoadFinishListener pictureDownLoadFinishListener) {
        // There is no view, drawable or context, so the result reaches only the listener, which
        // gets null when the download or decoding fails.
        new DownloadImageTask(null, null, null, pictureDownLoadFinishListener).execute(url);
    }

    /**
     * Android lets an AsyncTask execute only once, so every entry point builds a new task per
     * image. mImageWidth becomes nonzero only through the three-argument constructor.
     */
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView mBmImage;
        /**
         * Edge length in pixels of the square crop; 0 disables cropping.
         */
        private int mImageWidth;
        private Drawable defaultDrawable;
        private PictureDownLoadFinishListener mPictureDownLoadFinishListener;
        /**
         * Held weakly so a pending download does not keep a context alive. A null context is
         * wrapped as well, so get() then returns null.
         */
        private WeakReference<Context> mContextReference;

        public DownloadImageTask(Context context, ImageView bmImage, Drawable drawable,
                                 PictureDownLoadFinishListener pictureDownLoadFinishListener) {
            this.mContextReference = new WeakReference<>(context);
            this.mBmImage = bmImage;
            this.defaultDrawable = drawable;
            this.mPictureDownLoadFinishListener = pictureDownLoadFinishListener;
        }

        /**
         * Used by setRoundImageUrl. It takes no listener, so onPostExecute sets the image on
         * bmImage itself.
         */
        public DownloadImageTask(Context context, ImageView bmImage, Drawable drawable) {
            this.mContextReference = new WeakReference<>(context);
            this.mBmImage = bmImage;
            this.defaultDrawable = drawable;
            setImageWidth(context, bmImage);
        }

        private void setImageWidth(Context context, ImageView image) {
            if (context == null || image == null) {
                return;
            }
            // getWidth is 0 before the view has been laid out, hence the 50 dp fallback.
            mImageWidth = image.getWidth();
            if (mImageWidth == 0) {
                LogUtils.d(TAG, "setImageWidth(): width == 0, set to 50dp");
                mImageWidth = DPUtil.dp2px(context, 50);
            }
            LogUtils.d(TAG, "setImageWidth(): " + mImageWidth);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first url is used.
            String urlDisplay = urls[0];
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                URL url = new URL(urlDisplay);
                in = url.openStream();
                // decodeStream returns null for data it cannot decode. When a width is set,
                // centerCrop then throws on the null bitmap, the exception is caught below, and
                // null is returned.
                bitmap = BitmapFactory.decodeStream(in);
                // With mImageWidth of, say, 150 px the result is 150x150; with 0 it keeps its
                // decoded size.
                bitmap = centerCrop(bitmap, mImageWidth, mImageWidth);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                e.printStackTrace();
            } finally {
                // Closes the stream on every path, including decode failures.
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtils.e(TAG, e.getMessage());
                    }
                }
            }
            return bitmap;
        }

        /**
         * 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
         * 将drawable设置为图片
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // A listener takes precedence over the view on both the success and the failure path.
            if (result != null) {
                if (mPictureDownLoadFinishListener != null) {
                    mPictureDownLoadFinishListener.onPictureDownLoadFinish(result);
                } else {
                    // Rounding needs the context's Resources; if the context has been collected,
                    // the plain bitmap is set instead.
                    if (mContextReference != null && mContextReference.get() != null) {
                        RoundedBitmapDrawable roundImg = RoundedBitmapDrawableFactory
                                .create(mContextReference.get().getResources(), result);
                        roundImg.setAntiAlias(true);
                        // The 6 dp corner radius is converted with the image view's own context.
                        roundImg.setCornerRadius(DPUtil.dp2px(mBmImage.getContext(), 6));
                        mBmImage.setImageDrawable(roundImg);
                    } else {
                        mBmImage.setImageBitmap(result);
                    }
                }
            } else {
                if (mPictureDownLoadFinishListener != null) {
                    mPictureDownLoadFinishListener.onPictureDownLoadFinish(null);
                } else {
                    // Fallback supplied by the caller; the two view-based entry points refuse a
                    // null drawable.
                    mBmImage.setImageDrawable(defaultDrawable);
                }
            }

        }
    }

    /**
     * 设置圆角图片Url
     *
     * @param imageView
     * @param url
     * @param drawable
     */
    public static void setRoundImageUrl(Context context, ImageView imageView, String url, Drawable drawable) {
        if (imageView != null && drawable != null) {
            // The three-argument constructor measures the view now, so calling this after layout
            // gives a crop that matches the real width.
            new DownloadImageTask(context, imageView, drawable).execute(url);
        } else {
            LogUtils.e(TAG, "set image url failed : imageView is " +
                    (imageView == null ? " null " : " is not null ") + " , drawable is "
                    + (drawable == null ? " null " : " is not null "));
        }
    }

    /**
     * 从音乐App中获取drawable
     *
     * @param drawableName
     * @return
     */
    public static Drawable getDrawable(Context mainApkContext, String drawableName) {
        try {
            // getIdentifier returns 0 for an unknown name. getDrawable(0) then throws
            // Resources.NotFoundException, which is caught below, so the method returns null.
            int id = getResourceIdFromMainApk("drawable", drawableName, mainApkContext);
            return mainApkContext.getResources().getDrawable(id, null);
        } catch (Exception e) {
            LogUtils.e(TAG, "get drawable fail on name : " + drawableName, e);
        }
        return null;
    }

    /**
     * 从音乐app中获取bitmap
     *
     * @param drawableName
     * @return
     */
    public static Bitmap getBitmap(Context mainApkContext, String drawableName) {
        try {
            int id = getResourceIdFromMainApk("drawable", drawableName, mainApkContext);
            // An unknown name ends in null, either from decodeResource itself or through the catch
            // below.
            return BitmapFactory.decodeResource(mainApkContext.getResources(), id);
        } catch (Exception e) {
            LogUtils.e(TAG, "get drawable fail on name : " + drawableName, e);
        }
        return null;
    }

    /**
     * 从音乐app中获取string
     *
     * @param stringIdName
     * @return
     */
    public static String getString(Context mainApkContext, String stringIdName) {
        try {
            int id = getResourceIdFromMainApk("string", stringIdName, mainApkContext);
            // getString throws for an unknown id, so an unknown name also ends in null here.
            return mainApkContext.getResources().getString(id);
        } catch (Exception e) {
            LogUtils.e(TAG, "get string fail on name : " + stringIdName, e);
        }
        return null;
    }

    /**
     * 根据layout view 加载drawable
     *
     * @param ret
     * @param drawableName
     * @param imageId
     */
    public static void initImageView(View ret, Context mainApkContext, String drawableName, String imageId) {
        try {
            // The drawable and the view id are both looked up by name in the music app's package,
            // so ret is expected to be inflated from that package's layouts.
            int id = getResourceIdFromMainApk("drawable", drawableName, mainApkContext);
            Drawable drawable = mainApkContext.getResources().getDrawable(id, null);

            int imageViewId = getResourceIdFromMainApk("id", imageId, mainApkContext);
            // findViewById returns null for id 0 or for an id outside ret's tree; that case only
            // logs.
            ImageView imageView = ret.findViewById(imageViewId);
            if (drawable != null && imageView != null) {
                imageView.setImageDrawable(drawable);
            } else {
                LogUtils.e(TAG, "drawable: "+drawable+", imageView: "+imageView);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "inflate fail on id : " + imageId, e);
        }
    }

    /**
     * 加载drawable
     *
     * @param drawableName
     * @param imageView
     */
    public static void setImage(Context mainApkContext, String drawableName, ImageView imageView) {
        try {
            int id = getResourceIdFromMainApk("drawable", drawableName, mainApkContext);
            Drawable drawable = mainApkContext.getResources().getDrawable(id, null);
            if (drawable != null && imageView != null) {
                imageView.setImageDrawable(drawable);
            } else {
                LogUtils.e(TAG, "drawable: "+drawable+", imageView: "+imageView);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "inflate fail on id : " + imageView, e);
        }
    }

    /**
     * 根据layout view 加载string
     *
     * @param ret
     * @param stringName
     * @param textViewId
     */
    public static void initTextView(View ret, Context mainApkContext, String stringName, String textViewId) {
        try {
            int id = getResourceIdFromMainApk("string", stringName, mainApkContext);
            // Resources.getString throws instead of returning null, so the null check below in
            // practice guards only the view.
            String string = mainApkContext.getResources().getString(id);

            int textViewResId = getResourceIdFromMainApk("id", textViewId, mainApkContext);
            TextView textView = ret.findViewById(textViewResId);
            if (string != null && textView != null) {
                textView.setText(string);
            } else {
                LogUtils.e(TAG, "string: "+string+", text: "+(textView == null ? "textview is null" : "textview is not null"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "inflate fail on id : " + textViewId, e);
        }
    }

    /**
     * 根据layout view 加载drawable
     *
     * @param ret
     * @param drawableName
     * @param viewId
     */
    public static void initBackground(View ret, Context mainApkContext, String drawableName, String viewId) {
        try {
            int id = getResourceIdFromMainApk("drawable", drawableName, mainApkContext);
            Drawable drawable = mainApkContext.getResources().getDrawable(id, null);

            int viewResId = getResourceIdFromMainApk("id", viewId, mainApkContext);
            View view = ret.findViewById(viewResId);
            if (drawable != null && view != null) {
                // Replaces any background the view already has.
                view.setBackground(drawable);
            } else {
                LogUtils.e(TAG, "drawable: "+drawable+", view: "+(view == null ? "view is null" : "view is not null"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "inflate fail on id : " + viewId, e);
        }
    }

    /**
     * Returns the view named viewId inside ret, or null when the name is unknown or the view is
     * not in that tree.
     */
    public static View findView(View ret, Context mainApkContext, String viewId) {
        try {
            int id = getResourceIdFromMainApk("id", viewId, mainApkContext);
            return ret.findViewById(id);
        } catch (Exception e) {
            LogUtils.e(TAG, "inflate fail on id : " + viewId, e);
        }
        // Reached only after an exception; an unknown name returns null from findViewById above
        // without logging here.
        LogUtils.e(TAG, "find view failed on id : " + viewId);
        return null;
    }

    /**
     * getIdentifier returns 0, not -1, for an unknown name or type; -1 comes only from an
     * exception, for example a null context.
     */
    public static int getResourceIdFromMainApk(String type, String name, Context mainContext) {
        try {
            Resources resources = mainContext.getResources();
            return resources.getIdentifier(name, type, MAIN_APK_PACKAGE_NAME);
        } catch (Exception e1) {
            LogUtils.e(TAG, "getResourceIdFromMainApk fail", e1);
        }
        LogUtils.e(TAG, "getResourceIdFromMainApk return -1");
        return -1;
    }

    /**
     * Reads a string meta-data entry from the music app's manifest. It returns null if that app is
     * not installed (NameNotFoundException is caught), has no meta-data, or lacks the key.
     */
    public static String getApkSavedPath(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(MAIN_APK_PACKAGE_NAME, PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                return applicationInfo.metaData.getString("cardApkSavedPath");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "get apkSavedPath fail", e);
        }
        return null;
    }

    /**
     * Same lookup as getApkSavedPath, for a different meta-data key.
     */
    public static String getApkName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(MAIN_APK_PACKAGE_NAME, PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                return applicationInfo.metaData.getString("cardApkName");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getApkName fail", e);
        }
        return null;
    }

    /**
     * Loads a platform view class by name and invokes its setNightMode(int) on view. If the class
     * or method is missing, or view is not an instance of that class, the failure is logged at
     * debug level and nothing changes.
     */
    public static void setNightMode(View view, int value) {
        try {
            Class<?> c = Class.forName("android.view.VivoBaseView");
            Method method = c.getDeclaredMethod("setNightMode", int.class);
            method.invoke(view, value);
        } catch (Exception e) {
            LogUtils.d(TAG, "setNightMode e = " + e);
        }
    }

    public static void setImageViewByNightMode(Context context,ImageView imageView,Bitmap bitmap) {
        // setColorFilter(int) tints every non-transparent pixel with one color: NIGHT_COLOR in
        // night mode, otherwise DEFAULT_COLOR.
        int color = NightModeManager.getInstance(context).isNightMode() ? NIGHT_COLOR : DEFAULT_COLOR;
        imageView.setImageDrawable(new BitmapDrawable(bitmap));
        imageView.setColorFilter(color);
    }

    /**
     * Same tinting as the Bitmap overload, but for a drawable the caller already holds.
     */
    public static void setImageViewByNightMode(Context context,ImageView imageView,Drawable drawable) {
        int color = NightModeManager.getInstance(context).isNightMode() ? NIGHT_COLOR : DEFAULT_COLOR;
        imageView.setImageDrawable(drawable);
        imageView.setColorFilter(color);
    }

    /**
     * 裁剪并拉伸图片
     * @param bitmap 原图
     * @param width 需要返回的宽度
     * @param height 需要返回的高度
     * @return
     */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        // A zero target disables cropping; tasks built without a measured width skip it this way.
        if (width == 0 || height == 0) {
            return bitmap;
        }

        // bitmap must be non-null from here on; a null one throws.
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();

        if (srcWidth == width && srcHeight == height) {
            return bitmap;
        }

        Matrix m = new Matrix();
        final float scale, dx, dy;

        // The cross-multiplied comparison avoids division. It is true when the source is
        // relatively wider than the target, so the source is scaled to fill the height and
        // centered horizontally; otherwise it fills the width and is centered vertically.
        if (srcWidth * height > srcHeight * width) {
            scale = height / (float) srcHeight;
            // Example: a 200x100 source into 50x50. Since 200*50 > 100*50, scale = 50/100 = 0.5,
            // the scaled width is 100, dx = (50 - 100) * 0.5 = -25 and dy = 0, so 25 px are
            // clipped on each side.
            dx = (width - srcWidth * scale) * 0.5f;
            dy = 0;
        } else {
            scale = width / (float) srcWidth;
            dx = 0;
            dy = (height - srcHeight * scale) * 0.5f;
        }

        m.setScale(scale, scale);
        // Offsets are rounded to whole pixels by adding 0.5 and truncating, e.g. -25 becomes
        // (int)(-24.5) = -24.
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        // The output has exactly the target size and the source's config; parts of the scaled
        // source outside it are dropped.
        Bitmap cropped = Bitmap.createBitmap(width, height, bitmap.getConfig());
        cropped.setHasAlpha(bitmap.hasAlpha());
        Canvas canvas = new Canvas(cropped);
        // FILTER_BITMAP_FLAG smooths the image while it is scaled; DITHER_FLAG reduces banding on
        // lower-depth configs.
        canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        // Detaches the canvas so it no longer holds the cropped bitmap.
        canvas.setBitmap(null);
        return cropped;
    }
}
