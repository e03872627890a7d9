/*
 * Checks BitmapDrawer's pixel work with native graphics enabled, so drawn pixels can be read back.
 * The tests compare whole pixel arrays after tiled drawing, draw a 2x2 immutable source, check the
 * rotation for each orientation value, and check scaled drawing of part of a bitmap.
 */
package com.alledex.uclassclientloginetoosforlg.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The screen bitmap drawer
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDrawerTest {
    private final BitmapDrawer drawer = new BitmapDrawer();

    @Test
    public void drawTiledCopiesEveryTilePixelForPixel() {
        int width = 900, height = 500;
        int[] pixels = new int[width * height];
        // Each pixel gets a distinct opaque colour from its index times 37. The largest, 449999 ×
        // 37 = 16,649,963, still fits in 24 bits, so alpha stays ff and a misplaced tile shows as
        // a mismatch.
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = 0xff000000 | i * 37;
        Bitmap source = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        drawer.drawTiled(new Canvas(target), new Rect(0, 0, width, height), source, null);

        int[] drawn = new int[width * height];
        target.getPixels(drawn, 0, width, 0, 0, width, height);
        assertArrayEquals(pixels, drawn);
    }

    @Test
    public void drawTiledOfAnImmutableSingleTileBitmap() {
        // Created from an int array, so the source bitmap is immutable.
        Bitmap source = Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888);
        Bitmap target = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

        drawer.drawTiled(new Canvas(target), new Rect(0, 0, 2, 2), source, null);

        assertEquals(Color.GREEN, target.getPixel(1, 0));
        assertEquals(Color.WHITE, target.getPixel(1, 1));
    }

    @Test
    public void rotationFollowsOrientation() {
        // Orientation 0 gives 270, and each next value adds 90, wrapping at 360.
        assertEquals(270, drawer.rotationForOrientation(0));
        assertEquals(0, drawer.rotationForOrientation(1));
        assertEquals(90, drawer.rotationForOrientation(2));
        assertEquals(180, drawer.rotationForOrientation(3));
    }

    @Test
    public void drawBitmapCompatDrawsBitmapRectIntoCanvasRect() {
        Bitmap bitmap = Bitmap.createBitmap(new int[] {Color.RED, Color.RED, Color.BLUE, Color.BLUE}, 4, 1,
                Bitmap.Config.ARGB_8888);
        Bitmap target = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);

        // Source (2,0)-(4,1) holds the two blue pixels and is scaled into (4,0)-(8,4), so the
        // right half turns blue and pixel (3,0) stays transparent 0.
        drawer.drawBitmapCompat(new Canvas(target), new Rect(2, 0, 4, 1), new Rect(4, 0, 8, 4), null, bitmap, target);

        assertEquals(0, target.getPixel(3, 0));
        assertEquals(Color.BLUE, target.getPixel(4, 0));
        assertEquals(Color.BLUE, target.getPixel(7, 3));
    }
}
