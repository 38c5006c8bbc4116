/*
 * Helpers that move images between URLs, content URIs, files and Bitmaps. Network reads open an
 * HttpURLConnection on the calling thread, so they must run off the main thread. The Uri-based
 * helpers call decodeBounds to read only the size, then decode again from a new stream because the
 * first one has been consumed. The GIF check parses raw blocks through readFully, skip and
 * skipSubBlocks without decoding any pixels. Every stream here is closed through close.
 */
package io.bluemoon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import io.bluemoon.values.Values;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap download, decoding, cropping, resizing and saving.
 */
public class BitmapUtil {

    public enum DownloadPath {
        SAVE_IMAGE(Values.SAVE_IMAGE_PATH);

        /**
         * Folder in which DownloadImageFromUrl creates files; mkdirs creates it on first use.
         */
        final String dir;

        DownloadPath(String dir) {
            this.dir = dir;
        }
    }

    /**
     * Saves the image at url as "Fandom_<url hash><extension>" in the folder of downloadPath (the
     * name FileUtil.getImageFileName gives). Null when the download fails.
     */
    public static File DownloadImageFromUrl(String url, DownloadPath downloadPath) {
        File dir = new File(downloadPath.dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The same url always maps to the same name, so downloading it again overwrites the file;
        // hashCode may be negative, giving names such as Fandom_-52.png.
        File file = new File(dir, "Fandom_" + url.hashCode() + getImageFormatType(url));
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // A status other than 200 returns here, before any file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (IOException e) {
            L.p("DownloadImageFromUrl : " + e);
            // Removes a partly written file so a broken download is not left looking like a
            // complete image.
            file.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The extension of the url's file, with its dot; ".jpg" when it has none.
     */
    public static String getImageFormatType(String url) {
        String path = Uri.parse(url).getPath();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            // Comparing with the last slash ignores dots in folder names: /a.b/img gives ".jpg",
            // /x/pic.PNG gives ".png".
            if (dot > path.lastIndexOf('/')) {
                return path.substring(dot).toLowerCase();
            }
        }
        return ".jpg";
    }

    /**
     * Writes the bitmap to file: PNG when it has transparency, else JPEG.
     */
    public static void SaveBitmapToFileCache(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG keeps the alpha channel and ignores the quality value; JPEG at 90 drops alpha
            // but is smaller.
            if (bitmap.hasAlpha()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            L.p("SaveBitmapToFileCache : " + e);
        } finally {
            close(out);
        }
    }

    /**
     * Downloads and decodes the image at url on the calling thread; null on failure.
     */
    public static Bitmap createBitmapFromURL(String url) {
        if (url == null) {
            return null;
        }
        InputStream in = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            in = conn.getInputStream();
            // Data that is not an image makes decodeStream return null rather than throw.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            L.p("createBitmapFromURL : " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The largest centred circle of the bitmap, transparent outside; null for null.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The square's side is the shorter edge: 300x200 gives size 200, left 50 and top 0, so the
        // middle 200x200 is used.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle drawn first is the mask; SRC_IN keeps bitmap pixels only where the circle has
        // alpha, leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        return createCircleBitmap(bitmap);
    }

    public static Drawable createDrawableToResID(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // For a BitmapDrawable its own bitmap is returned, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and shape drawables report -1 as intrinsic size; the floor of 1 gives a 1x1
        // bitmap instead of an exception from createBitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes at full resolution; resizeBitmap(Context, Uri, ...) samples down instead.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            L.p("getBitmapFromUri : " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * True for a GIF with more than one frame.
     */
    public static boolean hasFrameGif(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            return countGifFrames(in) > 1;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Walks the GIF blocks and counts the image descriptors; 0 when it is no GIF.
     */
    private static int countGifFrames(InputStream in) throws IOException {
        byte[] header = new byte[13];
        // The 13 bytes hold the "GIF" signature, version, screen width and height, the packed
        // flags at index 10, and the background and aspect bytes.
        if (readFully(in, header) < 13 || header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
            return 0;
        }
        // The high bit marks a global colour table of 3 * 2^(N+1) bytes, with N in the low three
        // bits; N=7 gives 768 bytes.
        if ((header[10] & 0x80) != 0) {
            skip(in, 3 * (1 << ((header[10] & 0x07) + 1)));
        }
        int frames = 0;
        while (true) {
            int block = in.read();
            // 0x2C starts an image descriptor, one per frame; the last of its 9 remaining bytes
            // carries the local colour table flag.
            if (block == 0x2C) {
                frames++;
                byte[] desc = new byte[9];
                readFully(in, desc);
                if ((desc[8] & 0x80) != 0) {
                    skip(in, 3 * (1 << ((desc[8] & 0x07) + 1)));
                }
                // Skips the LZW minimum code size byte that comes before the image data
                // sub-blocks.
                in.read();
                skipSubBlocks(in);
            } else if (block == 0x21) {
                // 0x21 starts an extension; this byte is its label, and its data sub-blocks
                // follow.
                in.read();
                skipSubBlocks(in);
            } else {
                // The trailer 0x3B, end of stream (-1) or any other byte ends the walk with the
                // count so far.
                return frames;
            }
        }
    }

    private static void skipSubBlocks(InputStream in) throws IOException {
        int size;
        // A zero size byte ends the chain; -1 at end of stream also stops it.
        while ((size = in.read()) > 0) {
            skip(in, size);
        }
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            // skip may return 0 before the end, so a single read decides: -1 ends skipping, and
            // any other byte counts as one skipped.
            if (skipped <= 0) {
                if (in.read() == -1) {
                    return;
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        int n;
        // read may return fewer bytes than asked, so this loops until the buffer is full or the
        // stream ends; a short total means a truncated file.
        while (total < buf.length && (n = in.read(buf, total, buf.length - total)) != -1) {
            total += n;
        }
        return total;
    }

    /**
     * True when the image is wider than maxW or taller than maxH.
     */
    public static boolean isBiggerThen(Context context, Uri uri, int maxW, int maxH) {
        BitmapFactory.Options options = decodeBounds(context, uri);
        // An image that cannot be read leaves both sizes at 0 or -1, so it counts as not bigger.
        return options.outWidth > maxW || options.outHeight > maxH;
    }

    /**
     * The bitmap scaled to exactly width x height.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap scaled to a size x size square.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        return resizeBitmap(bitmap, size, size);
    }

    /**
     * The image decoded and scaled down, keeping its proportions, to fit in maxW x maxH; an image
     * that already fits comes back at its own size. Null when it cannot be read.
     */
    public static Bitmap resizeBitmap(Context context, Uri uri, int maxW, int maxH) {
        BitmapFactory.Options bounds = decodeBounds(context, uri);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample while the halved image still covers both limits. For 4000x3000 into
        // 1000x1000: 2000x1500 passes, then 1000x750 fails on height, so the sample stays 2.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxW && bounds.outHeight / (options.inSampleSize * 2) >= maxH) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            L.p("resizeBitmap : " + e);
        } finally {
            close(in);
        }
        if (bitmap == null) {
            return null;
        }
        // Continuing that case, 2000x1500 gives min(0.5, 0.667) = 0.5, so the result is 1000x750.
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // The floor of 1 keeps a very thin image from rounding a side down to 0.
        Bitmap scaled = resizeBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
        // createScaledBitmap can return the same object when the size does not change, and
        // recycling it would ruin the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static BitmapFactory.Options decodeBounds(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, with no pixels allocated.
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            L.p("decodeBounds : " + e);
        } finally {
            close(in);
        }
        return options;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close errors are swallowed so the cleanup in finally blocks cannot replace the
                // method's own result.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
