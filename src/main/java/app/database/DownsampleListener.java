/*
 * Scales the target size and keeps the aspect ratio: both sides are multiplied by maxSize over the
 * longer side in integer math, and each side is held at 1 or more.
 */
package app.database;

import android.annotation.TargetApi;
import android.graphics.ImageDecoder;
import android.os.Build;

/**
 * Decodes an image scaled down so that its longer side is at most maxSize pixels.
 */
@TargetApi(Build.VERSION_CODES.P)
public final class DownsampleListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int maxSize;

    public DownsampleListener(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        int width = info.getSize().getWidth();
        int height = info.getSize().getHeight();
        int longer = Math.max(width, height);
        // A maxSize of 0 or less, or an image already within the limit, is decoded at full size.
        if (maxSize > 0 && longer > maxSize) {
            // A 4000x3000 image with maxSize 1000 becomes 1000x750; a 5000x2 image becomes 1000x1
            // rather than 1000x0.
            decoder.setTargetSize(Math.max(1, width * maxSize / longer), Math.max(1, height * maxSize / longer));
        }
    }
}
