/*
 * Loads contact photos and file thumbnails off the main thread, and decodes images and PDFs into
 * bitmaps. loadContactPhoto binds a badge to a path in badgeKeys and shows a bitmap from
 * memoryCache when there is one. Otherwise it queues a request on the executor and shows a
 * placeholder. loadThumbnail decodes one request, and isRequestStale checks whether the badge
 * still maps to that request's path before a result is applied. decodeImage picks PDF rendering or
 * image decoding by MIME type or file extension, and picks ImageDecoder or BitmapFactory by API
 * level; failures are reported through AppUtils and yield null.
 */
package app.database;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;

import androidx.fragment.app.FragmentActivity;

import app.drawer.LoggingContent;
import app.error.AppUtils;
import app.action.StorageFile;
import app.attendance.StringUtils;
import app.runner.DispatchRunnable;

import com.service.common.R;
import com.service.common.widgets.ButtonContact;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.util.UiUtils;

// ─────────────────────────────────────────────────────────────────────────────
// ThumbnailLoader
// Handles async loading of contact photos and file/PDF thumbnails.
// ─────────────────────────────────────────────────────────────────────────────
public final class ThumbnailLoader {

    public final FragmentActivity activity;
    public final ExecutorService executor;
    /**
     * Shared with loadThumbnail, which empties entries and resets size when a decode runs out of
     * memory; loadContactPhoto only reads it.
     */
    public final BitmapMemoryCache memoryCache = new BitmapMemoryCache();
    /**
     * Weak keys let a badge that is no longer referenced drop out of the map. The synchronized
     * wrapper serializes access from the main thread and the worker threads.
     */
    public final Map<ImageView, String> badgeKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the loader.
     */
    public final Handler mainHandler = new Handler();

    /**
     * Largest dimension passed to decodeImage for file thumbnails; contact photos go through
     * ButtonContact and do not use it.
     */
    public int thumbSize = 70;

    public ThumbnailLoader(FragmentActivity activity) {
        this.activity = activity;
        // At most five decodes run at once; further submissions wait in the pool's queue.
        this.executor = Executors.newFixedThreadPool(5);
    }

    // -------------------------------------------------------------------------
    // Loading task
    // -------------------------------------------------------------------------

    public static Bitmap loadThumbnail(ThumbnailLoader loader, LoggingContent request) {
        try {
            // A non-String field makes the cast throw ClassCastException, which the Throwable
            // handler catches, so null is returned.
            String path = (String) request.extra;
            if (path == null) return null;

            String key = (String) request.delegate;
            // A null delegate means a file thumbnail, where a path starting with "content" is
            // parsed as a content URI and anything else as a file path. A non-null delegate loads
            // a circular contact bitmap instead.
            return key == null
                    ? decodeImage(loader.activity, path.startsWith("content") ? new StorageFile(Uri.parse(path)) : new StorageFile(path), loader.thumbSize)
                    : ButtonContact.loadCircularBitmap(loader.activity, path);

        } catch (OutOfMemoryError m) {
            System.err.print(Arrays.toString(m.getStackTrace()));
            String errorMessage = AppUtils.getErrorMessage(m);
            if (errorMessage != null) {
                Log.e("Error", errorMessage);
            }
            // Drop all cached bitmaps to free memory
            BitmapMemoryCache cache = loader.memoryCache;
            try {
                // Both fields are reset so the cache's size count matches its now-empty map; the
                // NullPointerException catch covers a cache whose map was never created.
                cache.entries.clear();
                cache.size = 0L;
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            String message = AppUtils.getThrowableMessage(e);
            if (message != null) {
                Log.e("Error", message);
            }
        }
        // Reached after any caught error, so callers must treat null as "no thumbnail".
        return null;
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Asynchronously loads a contact photo into {@code imageView}.
     * Checks the memory cache first; falls back to a background thread.
     */
    public final void loadContactPhoto(View imageView, String imageId, String path) {

        // The view must be a QuickContactBadge, or the cast throws.
        QuickContactBadge img = (QuickContactBadge) imageView;
        // Recorded before any load starts, so a result for an older path can be detected through
        // isRequestStale.
        badgeKeys.put(img, path);

        img.setMode(2);
        img.assignContactUri(UiUtils.parseUri(imageId));

        Map bitmaps = memoryCache.entries;
        Bitmap cached = null;
        try {
            // The lookup is guarded because the map may be null, in which case the exception is
            // logged and the photo is loaded in the background.
            if (bitmaps.containsKey(path)) {
                cached = (Bitmap) bitmaps.get(path);
            }
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        if (cached != null) {
            img.setImageBitmap(cached);
        } else {
            LoggingContent request = new LoggingContent(imageId, path, img);
            executor.submit(new DispatchRunnable(this, request, 13));
            // The placeholder is set after submitting, so the badge shows it until the background
            // result is applied.
            img.setImageResource(R.drawable.btn_contact);
        }
    }

    /**
     * Returns {@code true} if the request is stale, meaning the badge has since been rebound
     * to a different key and the result should not be applied to it.
     */
    public final boolean isRequestStale(LoggingContent request) {
        ImageView img = (ImageView) request.owner;
        String currentKey = badgeKeys.get(img);
        // Stale when the badge has no entry or now maps to another path. For example, a badge
        // bound to "a" and then rebound to "b" makes a request carrying "a" stale.
        return currentKey == null || !currentKey.equals(request.extra);
    }

    // -------------------------------------------------------------------------
    // Static utility methods (PDF / image decoding helpers)
    // -------------------------------------------------------------------------

    public static Bitmap renderPdf(FragmentActivity activity, ParcelFileDescriptor fd) {
        // A null descriptor, such as a failed open, gives null without creating a renderer.
        if (fd == null) {
            return null;
        }
        PdfRenderer renderer = null;
        Bitmap merged = null;
        try {
            renderer = new PdfRenderer(fd);
            int pageCount = renderer.getPageCount();
            ArrayList<Bitmap> pages = new ArrayList<>();
            int totalHeight = 0;
            int maxWidth = 0;

            // Each page renders at its native size into its own ARGB_8888 bitmap. The page is
            // closed before the next one opens, because PdfRenderer allows only one open page at a
            // time.
            for (int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                int w = page.getWidth();
                int h = page.getHeight();
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                page.render(bmp, null, null, 1);
                pages.add(bmp);
                totalHeight += h;
                if (maxWidth < w) maxWidth = w;
                page.close();
            }

            // A single page is returned as is. Several pages are stacked top to bottom at x = 0 on
            // a canvas as wide as the widest page.
            if (pageCount == 1) {
                merged = pages.get(0);
            } else {
                // With zero pages both sizes are 0, so Bitmap.createBitmap throws
                // IllegalArgumentException and the Exception handler runs.
                merged = Bitmap.createBitmap(maxWidth, totalHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(merged);
                Paint linePaint = new Paint();
                linePaint.setAntiAlias(true);
                // The divider is 2dp wide, converted to pixels with the system display density.
                linePaint.setStrokeWidth(2.0f * Resources.getSystem().getDisplayMetrics().density);
                linePaint.setColor(UiUtils.getColorCompat(activity, R.color.HSL_300));
                linePaint.setStyle(Paint.Style.STROKE);

                int yOffset = 0;
                for (int i = 0; i < pages.size(); i++) {
                    Bitmap page = pages.get(i);
                    canvas.drawBitmap(page, 0f, yOffset, null);
                    // A divider is drawn at each page boundary but not at the top. For pages
                    // 600x800 and 500x600, the merged bitmap is 600x1400 with one line at y = 800.
                    if (yOffset > 0) {
                        canvas.drawLine(0f, yOffset, maxWidth, yOffset, linePaint);
                    }
                    yOffset += page.getHeight();
                }
            }
            pages.clear();
            return merged;

        } catch (final OutOfMemoryError m) {
            AppUtils.showShortToastRes(activity, R.string.out_of_memory);
        } catch (Error r) {
            AppUtils.showError(r, activity);
        } catch (Exception e) {
            AppUtils.handleException(e, activity);
        } finally {
            if (renderer != null) {
                renderer.close();
            }
        }

        // After a caught error this returns whatever merged holds, which can be a partly drawn
        // multi-page bitmap if the failure came after allocation.
        return merged;
    }

    public static Bitmap loadPdf(FragmentActivity activity, StorageFile storageFile) {

        ParcelFileDescriptor fd = null;

        try {
            // A content URI is opened through the ContentResolver; otherwise the file is opened
            // read-only by path.
            fd = storageFile.uri != null ?
                    activity.getContentResolver().openFileDescriptor(storageFile.uri, "r") :
                    ParcelFileDescriptor.open(storageFile.getFile(), ParcelFileDescriptor.MODE_READ_ONLY);

            return renderPdf(activity, fd);

        } catch (final OutOfMemoryError m) {
            AppUtils.showShortToastRes(activity, R.string.out_of_memory);
        } catch (Error err) {
            AppUtils.showError(err, activity);
        } catch (Exception e) {
            AppUtils.handleException(e, activity);
        } finally {
            // The descriptor is closed here only after renderPdf has finished using it.
            AppUtils.closeDescriptor(fd);
        }
        return null;
    }

    public static Bitmap decodeImage(FragmentActivity activity, StorageFile file, int maxDimension) {

        // Files that fail the accessibility check are skipped and give null.
        if (file.checkAccessible(activity, false)) {

            boolean isPdf;

            try {
                String mimeType = file.uri != null ?
                        AppUtils.getDocumentMimeType(activity, file.uri) : null;

                // PDFs are recognised by their MIME type for URIs and by a case-sensitive ".pdf"
                // suffix for paths.
                isPdf = file.uri != null ?
                        StringUtils.safeEquals(
                                mimeType,
                                "application/pdf"
                        ) :
                        file.path != null && file.path.endsWith(".pdf");

                if (!isPdf) {
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                            decodeWithImageDecoder(activity, file, maxDimension) :
                            decodeWithBitmapFactory(activity, file, maxDimension);
                }

                // PdfRenderer needs Lollipop, so on older versions a PDF gives null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return loadPdf(activity, file);
                }

            } catch (Exception e) {
                AppUtils.handleException(e, activity);
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static Bitmap decodeWithImageDecoder(FragmentActivity activity, StorageFile file, int maxSize) {
        ImageDecoder.Source source;
        try {
            // A source is built only for an existing, non-empty file: from the URI if present,
            // otherwise from the path when it names a regular file; else null is returned.
            source = file.exists2(activity) &&
                    file.getLength(activity) > 0 ?
                    file.uri != null ?
                            ImageDecoder.createSource(
                                    activity.getContentResolver(),
                                    file.uri
                            ) :
                            !StringUtils.isNullOrEmpty(file.path) &&
                                    file.getFile().isFile() ?
                                    ImageDecoder.createSource(file.getFile()) :
                                    null :
                    null;

            // DownsampleListener receives maxSize and is called once the image header is read,
            // before the pixels are decoded.
            return source != null ? ImageDecoder.decodeBitmap(source, new DownsampleListener(maxSize)) : null;

        } catch (final OutOfMemoryError m) {
            AppUtils.showShortToastRes(activity, R.string.out_of_memory);
        } catch (Error r) {
            AppUtils.showError(r, activity);
        } catch (Exception e) {
            AppUtils.handleException(e, activity);
        }
        return null;
    }

    public static Bitmap decodeWithBitmapFactory(FragmentActivity activity, StorageFile file, int reqSize) {
        InputStream stream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions, so options.outWidth and outHeight
            // are filled without allocating pixels.
            options.inJustDecodeBounds = true;

            if (file.uri == null) {
                if (!file.isEmpty()) {
                    BitmapFactory.decodeFile(file.getFileName(), options);
                    BitmapFactory.Options sized = new BitmapFactory.Options();
                    sized.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqSize, reqSize);
                    return BitmapFactory.decodeFile(file.getFileName(), sized);
                }
                return null;
            }

            // The first decode consumes the stream, so it is closed and the URI is reopened for
            // the sized pass; the finally block closes the second stream.
            stream = activity.getContentResolver().openInputStream(file.uri);
            BitmapFactory.decodeStream(stream, null, options);
            AppUtils.closeStream(stream);

            stream = activity.getContentResolver().openInputStream(file.uri);
            BitmapFactory.Options sized = new BitmapFactory.Options();
            // Both sides use reqSize, so the limit is a square box.
            sized.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqSize, reqSize);
            return BitmapFactory.decodeStream(stream, null, sized);

        } catch (final OutOfMemoryError m) {
            AppUtils.showShortToastRes(activity, R.string.out_of_memory);
        } catch (Error e) {
            AppUtils.showError(e, activity);
        } catch (Exception e) {
            AppUtils.handleException(e, activity);
        } finally {
            AppUtils.closeStream(stream);
        }
        return null;
    }

    public static int calculateInSampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Returns 1 when a requested size is zero or negative, or when the source already fits.
        if (reqWidth > 0 && reqHeight > 0 && (srcHeight > reqHeight || srcWidth > reqWidth)) {
            int halfHeight = srcHeight / 2;
            int halfWidth = srcWidth / 2;
            // Doubles while both halved dimensions, divided by the factor, stay at or above the
            // request. For 1000x800 with 70x70 the halves are 500 and 400, giving factors 2, 4 and
            // 8; at 8 the check fails because 500/8 = 62 is below 70. The result is 8, which
            // decodes to about 125x100.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
