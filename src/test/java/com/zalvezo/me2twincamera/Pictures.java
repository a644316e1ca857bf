/*
 * Makes the tests' pictures. scene draws the same textured scene on each call with the same
 * height, because its generator has a fixed seed, and jpeg writes a bitmap to a file at quality
 * 90. That shared texture is what lets crops of one scene, or scenes with the figure in different
 * places, be matched for stitching.
 */
package com.zalvezo.me2twincamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/** Pictures the tests take: one textured scene, with a figure standing at figureX (-1: none). */
final class Pictures {

    static Bitmap scene(int width, int height, int figureX) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        Random random = new Random(7);
        for (int i = 0; i < 600; i++) {
            paint.setColor(0xff000000 | random.nextInt(0x1000000));
            // x is drawn from 0 to 999 whatever the width, so some shapes fall outside a narrower
            // bitmap.
            float x = random.nextInt(1000), y = random.nextInt(height), r = 4 + random.nextInt(24);
            if (i % 2 == 0)
                canvas.drawCircle(x, y, r, paint);
            else
                canvas.drawRect(x, y, x + 2 * r, y + r, paint);
        }
        if (figureX >= 0) {
            paint.setColor(Color.BLUE);
            // The figure is 60 px wide and fills the lower two thirds; for example, figureX 40
            // covers x 40 to 100.
            canvas.drawRect(figureX, height / 3f, figureX + 60, height, paint);
        }
        return bitmap;
    }

    static File jpeg(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
