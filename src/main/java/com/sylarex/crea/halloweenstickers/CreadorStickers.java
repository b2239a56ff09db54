/*
 * Turns one colour of a bitmap transparent by checking each pixel's red, green and blue channels
 * against a target colour with a tolerance. Matching pixels are cleared and all others are copied
 * unchanged into a mutable copy.
 */
package com.sylarex.crea.halloweenstickers;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CreadorStickers {


    // Returns a copy where pixels close to the given color (within the tolerance per channel) become transparent
    public static Bitmap transparentizar(Bitmap imagen, int color, int tolerancia) {

        // A mutable copy is needed because setPixel fails on immutable bitmaps. The source image
        // itself is never changed.
        Bitmap transparente = imagen.copy(imagen.getConfig(), true);
        transparente.setHasAlpha(true);

        for (int x = 0; x < imagen.getWidth(); x++) {
            for (int y = 0; y < imagen.getHeight(); y++) {

                int pixel = imagen.getPixel(x, y);

                // The bounds are strict: with red 200 and tolerance 10, only 191 to 209 match. A
                // tolerance of 0 never matches, and alpha is ignored.
                if (Color.red(pixel) > (Color.red(color) - tolerancia) && Color.red(pixel) < (Color.red(color) + tolerancia)
                        && Color.blue(pixel) > (Color.blue(color) - tolerancia) && Color.blue(pixel) < (Color.blue(color) + tolerancia)
                        && Color.green(pixel) > (Color.green(color) - tolerancia) && Color.green(pixel) < (Color.green(color) + tolerancia)
                        ) {
                    transparente.setPixel(x, y, Color.TRANSPARENT);
                } else {
                    transparente.setPixel(x, y, pixel);
                }

            }
        }

        return transparente;

    }


}
