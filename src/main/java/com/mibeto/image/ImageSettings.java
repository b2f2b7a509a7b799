package com.mibeto.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

/**
 * Size of contact pictures in lists, and decoding helpers for them.
 */
public class ImageSettings {
	public static int btmpWidth = 96;
	public static int btmpHeight = 96;

	/** Decodes a picture file sampled down near the list size; null when it can't be read. */
	public static Bitmap imageDecodeFile(File f) {
		if (f == null || !f.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass reads only the picture's size and allocates no pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), bounds);
		int scale = 1;
		// Scale stays a power of two and grows while both sides stay at least 96. Example:
		// 1000x800 gives scale 8 and a 125x100 result. When the size can't be read, outWidth is -1
		// and scale stays 1.
		while (bounds.outWidth / (scale * 2) >= btmpWidth
				&& bounds.outHeight / (scale * 2) >= btmpHeight) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), options);
	}

	/** A copy of the bitmap with its corners rounded by the given radius. */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, leaving the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
