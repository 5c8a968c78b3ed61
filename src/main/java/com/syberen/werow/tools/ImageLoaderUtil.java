/*
 * Loads network images off the main thread. initImageRound checks a memory cache and shows a
 * default image, then downloads on the shared pool, crops to a circle, caches it and posts it to
 * the main thread. The image is applied only if the view is still tagged with the same url.
 * saveImgToSD downloads on the same pool, writes a timestamp-named file into the image cache
 * directory and toasts the path or the failure. Both use download, which has 10-second timeouts
 * and turns any non-200 reply into an IOException.
 */
package com.syberen.werow.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 函数类说明 :网络图片加载（后台线程下载，主线程显示）
 */
public class ImageLoaderUtil {

    private static final String TAG = "ImageLoaderUtil";

    private static ImageLoaderUtil instance;

    /**
     * Three daemon threads named TAG cap concurrent downloads at three and do not keep the process
     * alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper so background results update views on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 已处理成圆形的图片，按地址缓存
     */
    private final LruCache<String, Bitmap> roundCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Measures entries in bytes, so the cap is 4 MB of pixels; e.g. a 200x200 ARGB_8888
            // image is 800 * 200 = 160,000 bytes, about 26 entries.
            return value.getRowBytes() * value.getHeight();
        }
    };

    private ImageLoaderUtil() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    /**
     * 函数功能说明 : 显示圆形网络图片，先显示默认图，下载完成后替换
     *
     * @param context    上下文
     * @param url        图片地址
     * @param imageView  显示控件
     * @param defaultRes 默认图片
     */
    public void initImageRound(Context context, final String url, final ImageView imageView, int defaultRes) {
        // 列表复用控件时，只显示最后一次请求的图片
        imageView.setTag(url);
        // An empty url skips the cache and only the default image is shown.
        Bitmap cached = GeneralUtils.isNullOrZeroLenght(url) ? null : roundCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Shows the default first, so a recycled view does not keep the previous row's image while
        // loading.
        imageView.setImageResource(defaultRes);
        if (GeneralUtils.isNullOrZeroLenght(url)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = download(url);
                    // An undecodable body yields null; nothing is cached and the default stays.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        return;
                    }
                    final Bitmap round = toRound(bitmap);
                    // Cached before posting, so later binds of the same url are served from
                    // memory.
                    roundCache.put(url, round);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the view was rebound to another url meanwhile, the result is
                            // dropped here but stays cached.
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(round);
                            }
                        }
                    });
                } catch (IOException e) {
                    // On failure only a log line is written; the view keeps the default image.
                    CMLog.i(TAG, "load " + url + " failed:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 函数功能说明 : 下载图片保存到图片缓存目录，并提示保存路径
     *
     * @param activity 界面
     * @param url      图片地址
     */
    public static void saveImgToSD(final Activity activity, final String url) {
        if (GeneralUtils.isNullOrZeroLenght(url)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    byte[] data = download(url);
                    String extension = FileExtensionUtil.getFileExtensionFromName(Uri.parse(url).getLastPathSegment());
                    // E.g. "photo.PNG" gives "png", while no extension or one longer than four
                    // characters falls back to "jpg".
                    if (extension.length() == 0 || extension.length() > 4) {
                        extension = "jpg";
                    }
                    // Millisecond timestamps name the file, so repeated saves do not overwrite
                    // each other.
                    File file = new File(FileSystemManager.getCacheImgFilePath(activity),
                            System.currentTimeMillis() + "." + extension);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        // Closed even when the write throws.
                        out.close();
                    }
                    message = "图片已保存至" + file.getPath();
                } catch (IOException e) {
                    CMLog.i(TAG, "save " + url + " failed:" + e.getMessage());
                    message = "图片保存失败";
                }
                final String toast = message;
                // The toast is shown on the UI thread because this runs on a pool thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.makeText(activity, toast);
                    }
                });
            }
        });
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Only HTTP 200 is accepted; the response code goes into the exception message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http response code:" + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // copy closes the connection's input stream; disconnect in finally releases the
            // connection on every path.
            FileUtil.copy(connection.getInputStream(), out);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 取图片中间的正方形，裁成圆形
     */
    private static Bitmap toRound(Bitmap source) {
        // Uses the centred square, e.g. 300x200 gives size 200 and a shift of -50 on x.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Draws the inscribed circle; the corners stay transparent in the new ARGB_8888 bitmap.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
