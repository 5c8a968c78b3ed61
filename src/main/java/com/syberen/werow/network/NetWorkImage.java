/*
 * Sends multipart HTTP POST requests on its own cached thread pool and reports each result through
 * EventBus as a NetResponseEvent carrying the caller's tag. startPost keeps the HttpTask as this
 * instance's cancellable handle and in the static pending queue before submitting it;
 * startPostForCrash only submits. The task's run calls doPost, then removes the task from the
 * queue and posts the event unless the thread was interrupted. Every body holds the text
 * parameters, an appKey part when the secret matches UserServiceImpl.SECRET, and any files.
 */
package com.syberen.werow.network;

import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.constant.Global;
import com.syberen.werow.tools.CMLog;
import com.syberen.werow.tools.FileExtensionUtil;
import com.syberen.werow.tools.MimeTypeUtil;
import com.syberen.werow.tools.SecretUtil;
import com.syberen.werow.tools.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class NetWorkImage {
    private static final String TAG = "Http";
    /**
     * 网络连接池
     */
    private static ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * Static and so shared by every instance; holds tasks from startPost until their run finishes,
     * while startPostForCrash tasks never enter it.
     */
    private static ConcurrentLinkedQueue<HttpTask> mPendingTasks = new ConcurrentLinkedQueue<HttpTask>();
    /**
     * 请求接口 参数提交编码格式
     */
    private static final String CHARSET = "UTF-8";
    /**
     * Latest task from startPost on this instance; a later call replaces it, so cancel() only
     * reaches the newest request.
     */
    private HttpTask mRequestHandle;


    public NetWorkImage() {
    }

    public final void cancel() {
        if (mRequestHandle != null) {
            mRequestHandle.cancel();
        }
    }

    /**
     * Stops this class's pool for all instances; after it the field is null, so neither start
     * method may be called again.
     */
    public static synchronized void shutdown() {
        if (mExecutor != null) {
            if (!mExecutor.isShutdown()) {
                mExecutor.shutdown();
            }
            mExecutor = null;
        }
    }

    /**
     * fileParameters may be null or empty; the request is still sent as multipart with only the
     * text parts.
     */
    public void startPost(String uri, Map<String, String> paramMap,Map<String, List<File>> fileParameters,String tag,String secret) {
        HttpTask task = new HttpTask(tag, uri, paramMap, fileParameters,secret);
        mRequestHandle = task;
        mPendingTasks.offer(task);
        task.mFuture = mExecutor.submit(task);
    }

    /**
     * Not stored in mRequestHandle nor queued, so cancel() cannot reach it.
     */
    public void startPostForCrash(String uri, Map<String, String> paramMap, Map<String, List<File>> fileParameters,String tag,String secret) {
        HttpTask task = new HttpTask(tag, uri, paramMap,
                fileParameters,secret);
        task.mFuture = mExecutor.submit(task);
    }
    private static final class HttpTask implements Runnable {

        private DefaultHttpClient defaultHttpClient;
        private HttpPost httpPost;
        private Future<?> mFuture;
        private String tag;
        private String mUri;
        private Map<String, String> mParamMap;
        private Map<String, List<File>> mfileParameters;
        private String secret;

        private HttpTask(String tag, String uri,
                         Map<String, String> paramMap,
                         Map<String, List<File>> fileParameters,String secret) {
            this.tag = tag;
            mUri = uri;
            mParamMap = paramMap;
            mfileParameters = fileParameters;
            this.secret = secret;
        }

        /**
         * cancel(true) interrupts a running worker, which makes run skip the event, or stops a
         * queued task from starting; a zero idle time closes every idle connection of this task's
         * manager.
         */
        private void cancel() {
            if (mFuture != null) {
                mFuture.cancel(true);
            }
            if (defaultHttpClient != null) {
                defaultHttpClient.getConnectionManager()
                        .closeExpiredConnections();
                defaultHttpClient.getConnectionManager().closeIdleConnections(
                        0, TimeUnit.MILLISECONDS);
            }
        }

        @Override
        public void run() {

            // Left null by every caught failure so subscribers still get an event, with a null
            // response.
            String response = null;
            try {
                response = doPost(mUri, mParamMap, mfileParameters,secret);
            } catch (ConnectTimeoutException e) {
                CMLog.i(TAG, "ConnectTimeoutException" + e.getMessage());
            } catch (IOException e) {
                CMLog.i(TAG, "IOException" + e.getMessage());
            } catch (RuntimeException e) {
                CMLog.i(TAG, "RuntimeException" + e.getMessage());
            } catch (InterruptedException e) {
                CMLog.i(TAG, "InterruptedException" + e.getMessage());
            } finally {
                mPendingTasks.remove(this);
                // Thread.interrupted() tests and clears the flag, so a task cancelled mid-run
                // posts nothing and its pool thread is returned without a pending interrupt.
                if (!Thread.interrupted()) {
                    EventBus.getDefault().post(new NetResponseEvent(response, tag));

                }
            }
        }

        /**
         * Returns the body only for status 200 with a non-empty body that contains no "<html>";
         * otherwise null, or an exception passed up to run.
         */
        private String doPost(String url, Map<String, String> map,
                              Map<String, List<File>> fileParameters,String secret)
                throws IOException, InterruptedException {
            CMLog.i(TAG, "参数名     " + url);
            String value = null;
            try {
                defaultHttpClient = new DefaultHttpClient();
                httpPost = new HttpPost(url);
                HttpParams httpParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(httpParams, CHARSET);
                HttpProtocolParams.setUseExpectContinue(httpParams, false);
                // 60000 ms each for connecting and for waiting between reads.
                HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
                HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
                // 设置请求参数
                httpPost.setParams(httpParams);

                // A fresh client and connection manager per call, so cancel() only touches this
                // task's connections; the manager is shut down when the call ends.
                SchemeRegistry schReg = new SchemeRegistry();
                // Registers http on 80 and https on 443; URLs with other schemes have no socket
                // factory here.
                schReg.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                schReg.register(new Scheme("https", SSLSocketFactory
                        .getSocketFactory(), 443));
                ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
                        httpParams, schReg);

                defaultHttpClient = new DefaultHttpClient(conMgr,
                        httpParams);

                // 构造MultipartEntity menEntity以提交文件
                MultipartEntity menEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null,
                        Charset.forName(CHARSET));

                // Each text parameter is added as a UTF-8 part; a null value is sent as the text
                // "null" by String.valueOf.
                BasicNameValuePair nameValuePair = null;
                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        CMLog.i(TAG, "参数名     " + entry.getKey());
                        CMLog.i(TAG, "参数值     " + entry.getValue());
                        nameValuePair = new BasicNameValuePair(entry
                                .getKey(), entry.getValue());
                        StringBody stringBody = new StringBody(
                                String.valueOf(nameValuePair.getValue()),
                                Charset.forName(CHARSET));
                        menEntity.addPart(nameValuePair.getName(),
                                stringBody);
                    }
                    // Checked only inside the map != null branch, so a request without text
                    // parameters carries no appKey even when secret matches.
                    if (UserServiceImpl.SECRET.equals(secret)) {
                        // The key is computed by SecretUtil from the parameter map and the current
                        // user id, after those parameters have been added as parts.
                        String hash = SecretUtil.validateAppKey(map, Global.getUserId());
                        CMLog.i(TAG, "hash     " + hash);
                        nameValuePair = new BasicNameValuePair("appKey", hash);
                        StringBody stringBody = new StringBody(
                                String.valueOf(nameValuePair.getValue()),
                                Charset.forName(CHARSET));
                        menEntity.addPart(nameValuePair.getName(),
                                stringBody);
                    }
                }

                /**
                 * 迭代文件数据
                 */
                if (fileParameters != null && fileParameters.size() > 0) {
                    // Each file in a list becomes a part under that list's key; two files under
                    // "img" give two parts named img.
                    for (Map.Entry<String, List<File>> entry : fileParameters
                            .entrySet()) {
                        for (File file : entry.getValue()) {
                            String fileExtension = FileExtensionUtil
                                    .getFileExtensionFromName(file
                                            .getName());
                            String mimeType = MimeTypeUtil.getSingleton()
                                    .getMimeTypeFromExtension(
                                            fileExtension);

                            // The MIME type comes from the file extension; without a match
                            // FileBody uses its default type.
                            if (StringUtil.isNotEmpty(mimeType)) {
                                menEntity.addPart(entry.getKey(),
                                        new FileBody(file, mimeType));
                            } else {
                                menEntity.addPart(
                                        entry.getKey(),
                                        new FileBody(file));
                            }
                        }
                    }

                }

                // Set whether or not files were added, so even a request with no parameters and no
                // files goes out as an empty multipart body.
                httpPost.setEntity(menEntity);

                HttpResponse httpResponse = defaultHttpClient
                        .execute(httpPost);
                if (httpResponse == null) {
                    CMLog.i(TAG, "http response result null");
                    return null;
                }
                // Only status 200 reads the body; any other code, 201 or 204 included, leaves
                // value null.
                int code = httpResponse.getStatusLine().getStatusCode();
                if (code == 200) {
                    // 返回的json串
                    value = EntityUtils
                            .toString(httpResponse.getEntity(), CHARSET);
                    CMLog.i(TAG, "http response sucessful");

                    // A body with "<html>" in it, such as an HTML page returned with 200, is
                    // discarded and null is returned.
                    if (value == null || "".equals(value) || value.indexOf("<html>") > -1) {
                        CMLog.i(TAG,"request was sucessful, but paser value was null or empty");
                        value = null;
                    }else CMLog.i(TAG, "respnse result:" + value);
                } else {
                    CMLog.i(TAG, "http response code:" + code);
                }

            } catch (ClientProtocolException e) {
                CMLog.i(TAG, "client protocol exception"+e.getMessage());
            } finally {
                // Closes this call's connection manager on both the normal and the exception path.
                defaultHttpClient.getConnectionManager().shutdown();
            }
            return value;
        }

    }


}
