/*
 * Sends HTTP POST requests on a shared cached thread pool and reports each result through EventBus
 * as a NetResponseEvent carrying the caller's tag. Both startPost methods wrap the request in an
 * HttpTask, keep it as this instance's cancellable handle and in the static pending queue, then
 * submit it; startPostForCrash only submits. The task's run calls doPost, then removes the task
 * from the queue and posts the event unless the thread was interrupted. doPost sends a multipart
 * body when files are given and a JSON object of the text parameters otherwise. Any failure yields
 * a null response in the event.
 */
package com.syberen.werow.network;

import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.constant.Global;
import com.syberen.werow.tools.CMLog;
import com.syberen.werow.tools.FileExtensionUtil;
import com.syberen.werow.tools.GeneralUtils;
import com.syberen.werow.tools.MimeTypeUtil;
import com.syberen.werow.tools.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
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
import org.apache.http.entity.StringEntity;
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
import org.json.JSONException;
import org.json.JSONObject;

 public class NetWork {
     private static final String TAG = "Http";
     /**
      * 网络连接池
      */
     private static ExecutorService mExecutor = Executors.newCachedThreadPool();

     /**
      * Holds tasks started by startPost until their run finishes, whatever the outcome; tasks from
      * startPostForCrash never enter it. Being static, it is shared by every NetWork instance.
      */
     private static ConcurrentLinkedQueue<HttpTask> mPendingTasks = new ConcurrentLinkedQueue<HttpTask>();
     /**
      * 请求接口 参数提交编码格式
      */
     private static final String CHARSET = "UTF-8";
     /**
      * Only the task from the latest startPost on this instance; starting another replaces it, so
      * cancel() can no longer reach the earlier one.
      */
     private HttpTask mRequestHandle;


     public NetWork() {
     }

     /**
      * Cancels the task in mRequestHandle: interrupts its worker if running, or keeps it from
      * starting if still queued, and closes its idle connections. Does nothing before the first
      * startPost.
      */
     public final void cancel() {
         if (mRequestHandle != null) {
             mRequestHandle.cancel();
         }
     }

     /**
      * Shuts down the pool shared by every instance; tasks already submitted still run. The field
      * is then null, so no start method may be called afterwards, as each submits to it.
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
      * Text-only request, sent as JSON. When secret matches UserServiceImpl.SECRET, uId and uToken
      * are put into paramMap itself, so the map must be non-null and writable in that case.
      */
     public void startPost(String uri, Map<String, String> paramMap,String tag,String secret) {
         HttpTask task = new HttpTask(tag, uri, paramMap, null,secret);
         mRequestHandle = task;
         mPendingTasks.offer(task);
         // The Future is stored on the task so that cancel() can interrupt the worker thread.
         task.mFuture = mExecutor.submit(task);
     }

     /**
      * Sends multipart only if fileParameters is non-null and non-empty; an empty map falls back
      * to the same JSON body as the text-only overload.
      */
     public void startPost(String uri, Map<String, String> paramMap,
                           Map<String, List<File>> fileParameters,String tag,String secret) {
         HttpTask task = new HttpTask(tag, uri, paramMap,
                 fileParameters,secret);
         mRequestHandle = task;
         mPendingTasks.offer(task);
         task.mFuture = mExecutor.submit(task);
     }
     /**
      * Same request as the file overload, but neither stored in mRequestHandle nor queued, so
      * cancel() never reaches it and the previous handle stays in place.
      */
     public void startPostForCrash(String uri, Map<String, String> paramMap, Map<String, List<File>> fileParameters,String tag,String secret) {
         HttpTask task = new HttpTask(tag, uri, paramMap,
                 fileParameters,secret);
         task.mFuture = mExecutor.submit(task);
     }
     /**
      * State of one request; defaultHttpClient and httpPost are written by doPost on the pool
      * thread and read by cancel() on whichever thread calls it.
      */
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
          * cancel(true) interrupts a running worker, which also makes run skip the event. A zero
          * idle time closes every idle connection in this task's manager; a connection in active
          * use is not idle and is not closed here.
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

             // Stays null on any caught failure, so subscribers are still notified, with a null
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
                 // Thread.interrupted() both tests and clears the flag: a task cancelled while
                 // running posts no event, and the pooled thread is handed back without a pending
                 // interrupt.
                 if (!Thread.interrupted()) {
                     EventBus.getDefault().post(new NetResponseEvent(response, tag));

                 }
             }
         }

         /**
          * Builds and executes one POST and returns the body text only for status 200 with a
          * non-empty, non-HTML body; every other outcome returns null or throws to run.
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
                 // Without Expect: 100-continue the body is sent at once instead of waiting for
                 // the server's interim reply.
                 HttpProtocolParams.setUseExpectContinue(httpParams, false);
                 // 60 * 1000 = 60000 ms both to connect and to wait between reads, so one stalled
                 // request can hold its pool thread for about a minute.
                 HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
                 HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
                 // 设置请求参数
                 httpPost.setParams(httpParams);

                 // Every call builds its own client and connection manager, so cancel() only
                 // touches this task's connections; the manager is shut down when the call ends.
                 SchemeRegistry schReg = new SchemeRegistry();
                 // Plain sockets on port 80 and the default SSL factory on 443 cover http and
                 // https URLs; a URL with any other scheme has no entry here.
                 schReg.register(new Scheme("http", PlainSocketFactory
                         .getSocketFactory(), 80));
                 schReg.register(new Scheme("https", SSLSocketFactory
                         .getSocketFactory(), 443));
                 ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
                         httpParams, schReg);

                 defaultHttpClient = new DefaultHttpClient(conMgr,
                         httpParams);

                 /**
                  * 迭代文件数据
                  */
                 if (fileParameters != null && fileParameters.size() > 0) {
                     // 构造MultipartEntity menEntity以提交文件
                     MultipartEntity menEntity = new MultipartEntity(
                             HttpMultipartMode.BROWSER_COMPATIBLE, null,
                             Charset.forName(CHARSET));

                     // Each text parameter becomes its own UTF-8 part; String.valueOf turns a null
                     // value into the text "null".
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
                     }
                     // The credentials go in with or without text parameters.
                     if (UserServiceImpl.SECRET.equals(secret)) {
                         // Added after the caller's parts, so if paramMap already holds uId or
                         // uToken both copies go out as separate parts of the same name.
                         nameValuePair = new BasicNameValuePair("uId",Global.getUserId());
                         StringBody stringBody = new StringBody(
                                 String.valueOf(nameValuePair.getValue()),
                                 Charset.forName(CHARSET));
                         menEntity.addPart(nameValuePair.getName(),
                                 stringBody);
                         CMLog.i(TAG, "uId     " + Global.getUserId());
                         nameValuePair = new BasicNameValuePair("uToken",Global.getUserToken());
                         stringBody = new StringBody(
                                 String.valueOf(nameValuePair.getValue()),
                                 Charset.forName(CHARSET));
                         menEntity.addPart(nameValuePair.getName(),
                                 stringBody);
                         CMLog.i(TAG, "uToken     ***");
                     }

                     // Each file in a list becomes a part under that list's key, so several files
                     // share one field; for example {"img": [a.jpg, b.png]} sends two parts named
                     // img.
                     for (Map.Entry<String, List<File>> entry : fileParameters
                             .entrySet()) {
                         for (File file : entry.getValue()) {
                             String fileExtension = FileExtensionUtil
                                     .getFileExtensionFromName(file
                                             .getName());
                             String mimeType = MimeTypeUtil.getSingleton()
                                     .getMimeTypeFromExtension(
                                             fileExtension);

                             // The content type comes from the file's extension; when the lookup
                             // gives nothing, FileBody falls back to its default type.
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

                     httpPost.setEntity(menEntity);

                 } else {
                     // Reached also when fileParameters is an empty map. The credentials are
                     // written into the caller's map, so they stay there after the call.
                     if (UserServiceImpl.SECRET.equals(secret)){
                         map.put("uId", Global.getUserId());
                         map.put("uToken", Global.getUserToken());
                     }
                     // Keys are taken in the order of the list from GeneralUtils.doSort and their
                     // values looked up in map.
                     ArrayList<String> list = GeneralUtils.doSort(map);
                     JSONObject jsonObject = new JSONObject();
                     //提交文本参数
                     for (int index = 0; index < list.size(); index++) {
                         // A "hash" entry is never copied into the JSON body.
                         if("hash".equals(list.get(index))){
                             continue;
                         }
                         String name = list.get(index);
                         // For a null value, JSONObject.put removes the key instead of storing
                         // null, so null parameters are left out of the body.
                         String paramValue = map.get(list.get(index));
                         CMLog.i(TAG, "参数名     " + name);
                         // keep the user token out of the log
                         CMLog.i(TAG, "参数值     " + ("uToken".equals(name) ? "***" : paramValue));
                         // A failing put is printed and skipped; the remaining parameters still go
                         // in.
                         try {
                             jsonObject.put(name,paramValue);
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }
                     // The JSON text is encoded as UTF-8 bytes, and the content type names that charset.
                     StringEntity se =new StringEntity(jsonObject.toString(),"utf-8");
                     se.setContentType("application/json; charset=" + CHARSET);
                     httpPost.setEntity(se);
                 }


                 HttpResponse httpResponse = defaultHttpClient
                         .execute(httpPost);
                 if (httpResponse == null) {
                     CMLog.i(TAG, "http response result null");
                     return null;
                 }
                    // Only 200 yields a body; any other status, including other 2xx codes such as
                    // 204, leaves value null.
                    int code = httpResponse.getStatusLine().getStatusCode();
                    if (code == 200) {
                        // 返回的json串
                        value = EntityUtils
                                .toString(httpResponse.getEntity(), CHARSET);
                        CMLog.i(TAG, "http response sucessful");

                        // A body containing "<html>", for example an HTML page served with status
                        // 200, is treated like an empty one and returned as null.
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
                 // Shutting the manager down in finally closes this call's connections on both the
                 // normal and the exception path.
                 defaultHttpClient.getConnectionManager().shutdown();
             }
             return value;
         }

     }


 }
