/*
 * Decodes a content Uri twice: first only the bounds, for width and height, then a subsampled
 * bitmap whose pixels are averaged into an RGB hex string. Any exception is swallowed, and the DTO
 * is returned with whatever was already set.
 */
package io.bluemoon.fileuploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import io.bluemoon.db.dto.ImageInfoDTO;

import java.io.InputStream;

/**
 * Reads a local image's size and its dominant colour (the average of a small copy, as six hex
 * digits without '#'), which go along with its upload.
 */
public class ImageInfo {

    public static ImageInfoDTO getImageInfo(Context context, Uri uri) {
        ImageInfoDTO dto = new ImageInfoDTO();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            dto.width = options.outWidth;
            dto.height = options.outHeight;

            options.inJustDecodeBounds = false;
            // About the long side divided by 32, which keeps the decoded copy small. The decoder
            // may round this down to a power of two: 4000x3000 gives 125, decoded with 64, into
            // roughly 62x46. Math.max keeps the value at least 1 for images under 32 pixels or
            // when the bounds came back 0 or negative.
            options.inSampleSize = Math.max(1, Math.max(dto.width, dto.height) / 32);
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap != null) {
                long r = 0, g = 0, b = 0;
                int n = bitmap.getWidth() * bitmap.getHeight();
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    for (int x = 0; x < bitmap.getWidth(); x++) {
                        int c = bitmap.getPixel(x, y);
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                    }
                }
                // Frees the pixel memory right after summing, since the bitmap is not used again.
                bitmap.recycle();
                // n > 0 avoids dividing by zero. Each average lies in 0..255, so it fills two hex
                // digits: averages 255, 128 and 0 give "FF8000".
                if (n > 0)
                    dto.dominateColor_HexStr = String.format("%02X%02X%02X", r / n, g / n, b / n);
            }
        } catch (Exception e) {
        }
        return dto;
    }

    /**
     * Opens a new stream on each call because a consumed stream can't be read again. The finally
     * closes it even when decoding throws.
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
