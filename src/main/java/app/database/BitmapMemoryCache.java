package app.database;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache of decoded thumbnails by key (a contact photo or file uri). size is the total of
 * the bitmaps' bytes, kept by the callers that put entries; evictIfNeeded drops the least recently
 * used ones while the total is above a quarter of the heap.
 */
public final class BitmapMemoryCache {

    public final Map<String, Bitmap> entries =
            Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    public long size;
    public long limit = Runtime.getRuntime().maxMemory() / 4;

    public void evictIfNeeded() {
        if (size <= limit) {
            return;
        }
        synchronized (entries) {
            Iterator<Map.Entry<String, Bitmap>> it = entries.entrySet().iterator();
            while (it.hasNext() && size > limit) {
                Bitmap bitmap = it.next().getValue();
                if (bitmap != null) {
                    size -= (long) bitmap.getRowBytes() * bitmap.getHeight();
                }
                it.remove();
            }
        }
    }
}
