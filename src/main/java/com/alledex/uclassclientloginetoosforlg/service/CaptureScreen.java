package com.alledex.uclassclientloginetoosforlg.service;

import android.graphics.Bitmap;

// Bitmap pixel copies for the screen sharing, in plain Java
public class CaptureScreen {
	// Copies the rectangle (x, y, width, height) of the source into the destination
	public static void nativeBitmapPartCopy(int srcWidth, int srcHeight, Bitmap src, int x, int y, int width, int height, Bitmap dst) {
		// Onto itself at the same place: nothing to copy
		if (dst == src && x == 0 && y == 0) {
			return;
		}	// if

		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, x, y, width, height);
		dst.setPixels(pixels, 0, width, 0, 0, width, height);
	}	// nativeBitmapPartCopy

	// Scales the whole source into the destination (nearest pixel)
	public static void nativeBitmapResized(int srcWidth, int srcHeight, Bitmap src, int dstWidth, int dstHeight, Bitmap dst) {
		int[] srcPixels = new int[srcWidth * srcHeight];
		src.getPixels(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
		int[] dstPixels = new int[dstWidth * dstHeight];
		for (int y = 0; y < dstHeight; y++) {
			int srcY = y * srcHeight / dstHeight;
			for (int x = 0; x < dstWidth; x++) {
				dstPixels[y * dstWidth + x] = srcPixels[srcY * srcWidth + x * srcWidth / dstWidth];
			}	// for - "x"
		}	// for - "y"
		dst.setPixels(dstPixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
	}	// nativeBitmapResized

}	// CaptureScreen
