/*
 * Picasso transformation that crops an image to its centred square and paints that square through
 * an anti-aliased circular shader onto a new bitmap of the same size, recycling the inputs it no
 * longer needs.
 */
package app.support;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Circle bitmap transformer.
 */
public class CircleTransformation implements Transformation {
    @Override public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centring offsets: a 300x200 source gives size 200, x 50 and y 0, so equal margins are
        // cut from both sides of the longer edge.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // The crop can return the source itself when it is already square, and recycling it then
        // would destroy the pixels that are still to be drawn.
        if (squaredBitmap != source) {
            source.recycle();
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        squaredBitmap.recycle();
        return bitmap;
    }
    @Override public String key() { return "circle"; }
}
