/*
 * Draws a bitmap onto a canvas in tiles of at most 400 pixels a side, and chooses between a native
 * path and plain canvas calls. drawTiled walks rows top to bottom and tiles left to right within
 * each row. Each region is copied into a temporary bitmap, drawn at the same spot and then
 * recycled. The mode flag decides what the other two methods do.
 */
package com.alledex.uclassclientloginetoosforlg.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alledex.common.AppConfig;

public class BitmapDrawer {
	private static final String TAG = BitmapDrawer.class.getSimpleName();
	/**
	 * Read once per instance, so a later config change isn't seen by an existing drawer.
	 */
	private boolean useNative = AppConfig.isNativeBitmapMode();

	public BitmapDrawer() {
	}

	public void drawTiled(Canvas canvas, Rect canvasRect, Bitmap bitmap, Paint paint) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// 작은 부분 여기저기

		final int tileRectSize = 400;

		Rect tileRect = new Rect();
		int nextLimitY = tileRectSize;
		int firstTileWidth = tileRectSize;
		int intermediateY = 0;

		while (intermediateY < bitmapHeight) {
			int tileBottom;
			if (nextLimitY > bitmapHeight) {
				if (intermediateY == 0) {
					tileBottom = bitmapHeight;
				} else {
					nextLimitY = bitmapHeight - nextLimitY;
					tileBottom = nextLimitY;
				}
			} else {
				tileBottom = nextLimitY;
			}	// if

			// 가로 방향 긁음
			int nextLimitX = firstTileWidth;
			int tileRight;
			for (int currentX = 0; currentX < bitmapWidth; currentX = tileRight) {
				if (nextLimitX > bitmapWidth) {
					if (currentX == 0) {
						tileRight = bitmapWidth;
					} else {
						nextLimitX = bitmapWidth - nextLimitX;
						tileRight = nextLimitX;
					}
				} else {
					tileRight = nextLimitX;
				}	// if

				if (currentX == 0) {
					// 첫 타일 폭 기억
					firstTileWidth = tileRight;
				}	// if

				// 알맞은 위치에 부분만 그림
				tileRect.set(currentX, intermediateY, tileRight, tileBottom);

				// Source and target rectangles match in size and place, so each tile lands
				// unscaled where it sat in the source.
				Bitmap partialBitmap = Bitmap.createBitmap(bitmap, currentX, intermediateY, tileRect.width(), tileRect.height());
				Rect partialBitmapRect = new Rect(0, 0, tileRect.width(), tileRect.height());
				CaptureScreen.nativeBitmapPartCopy(bitmapWidth, bitmapHeight, bitmap, currentX, intermediateY, tileRect.width(), tileRect.height(), partialBitmap);
				canvas.drawBitmap(partialBitmap, partialBitmapRect, tileRect, paint);
				partialBitmap.recycle();

				// For width 1000, tiles end at 400 and 800, then 1200 clamps to 1000, leaving a
				// last tile 200 wide.
				nextLimitX = tileRight + tileRectSize;
				if (nextLimitX > bitmapWidth) {
					nextLimitX = bitmapWidth;
				}	// if
			}	// for - "currentX"

			nextLimitY = tileBottom + tileRectSize;
			if (nextLimitY > bitmapHeight) {
				nextLimitY = bitmapHeight;
			}	// if
			intermediateY = tileBottom;

		}	// while - "intermediateY"

	}	// drawTiled

	/**
	 * Native mode always gives 0. Otherwise 1, 2 and 3 map to 0, 90 and 180, and 0 or any other
	 * value maps to 270.
	 */
	public int rotationForOrientation(int degreeOrientation) {
		if (useNative) return 0;	//대응 없음

		switch (degreeOrientation) {
			case 0:
			default:
				return 270;
			case 1:
				return 0;
			case 2:
				return 90;
			case 3:
				return 180;
		}
	}

	/**
	 * In native mode the canvas, rectangles and paint go unused, and both bitmaps' sizes go to
	 * CaptureScreen instead.
	 */
	public void drawBitmapCompat(Canvas canvas, Rect bitmapRect, Rect canvasRect, Paint paint, Bitmap bitmap, Bitmap subBitmap) {
		if (useNative) {
			CaptureScreen.nativeBitmapResized(bitmap.getWidth(), bitmap.getHeight(), bitmap, subBitmap.getWidth(), subBitmap.getHeight(), subBitmap);
		} else {		//일반이면
			canvas.drawBitmap(bitmap, bitmapRect, canvasRect, paint);
		}
	}
}
