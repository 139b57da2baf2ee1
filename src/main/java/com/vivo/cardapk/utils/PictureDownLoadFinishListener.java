/*
 * Callback interface that receives the Bitmap once a picture download completes.
 */
package com.vivo.cardapk.utils;

import android.graphics.Bitmap;

public interface PictureDownLoadFinishListener {

	public void onPictureDownLoadFinish(Bitmap bitmap);

}
