/*
 * Checks, under Robolectric's native graphics, that GlideCircleImageTransformation crops a
 * landscape bitmap to its centred square and masks that square to a circle.
 */
package com.synovex.universityofbarisal;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideCircleImageTransformationTest {

    @Test
    public void cropsTheCentredSquareToACircle() {
        // 300x200: blue bands of 50 on the left and right, green in the middle.
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(50, 0, 250, 200);
        canvas.drawColor(Color.GREEN);
        BitmapPoolAdapter pool = new BitmapPoolAdapter();

        // The 120x120 request does not scale the output: the result is 200x200, the short side of
        // the source.
        Bitmap round = new GlideCircleImageTransformation(pool)
                .transform(BitmapResource.obtain(source, pool), 120, 120).get();

        assertEquals(200, round.getWidth());
        assertEquals(200, round.getHeight());
        // The edge midpoints at x 2 and 197 lie 98 from the centre (100, 100), inside the radius
        // of 100, and show green, so both blue bands were cut away. The corner points lie about
        // 139 away, outside the circle, and are transparent.
        assertEquals(Color.GREEN, round.getPixel(100, 100));
        assertEquals(Color.GREEN, round.getPixel(2, 100));
        assertEquals(Color.GREEN, round.getPixel(197, 100));
        assertEquals(Color.TRANSPARENT, round.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, round.getPixel(197, 197));
    }
}
