/*
 * A Glide transformation that crops a bitmap to its centred square and paints it as an
 * anti-aliased circle. It reuses a bitmap from Glide's pool when one of the right size and config
 * is there.
 */
package com.synovex.universityofbarisal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class GlideCircleImageTransformation implements Transformation<Bitmap> {
    private BitmapPool mBitmapPool;

    public GlideCircleImageTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public GlideCircleImageTransformation(BitmapPool pool) {
        this.mBitmapPool = pool;
    }
    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        // The output size follows the source's shorter side, and outWidth and outHeight are not
        // used. For example, a 200x120 source gives size 120 with offsets 40 and 0, so the shader
        // shifts left by 40 and columns 40 to 159 fill a circle of radius 60 centred at (60,60).
        int size = Math.min(source.getWidth(), source.getHeight());

        int width = (source.getWidth() - size) / 2;
        int height = (source.getHeight() - size) / 2;

        // The pool can return null when it holds no matching bitmap, and a new one is created in
        // that case.
        Bitmap bitmap = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (width != 0 || height != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-width, -height);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // Wrapping the result in a BitmapResource lets Glide put the bitmap back in the pool once
        // it is released.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    /**
     * Glide uses this key to tell transformations apart in its cache; every instance returns the
     * same string because every instance draws the same circle.
     */
    @Override
    public String getId() {
        return "GlideCircleImageTransformation()";
    }
}
