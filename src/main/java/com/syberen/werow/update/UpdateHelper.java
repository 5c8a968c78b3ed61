/*
 * Runs the in-app update flow. check compares the server's versionCode with the installed one and
 * asks the user if the server's is newer. Accepting calls download, which writes the package on a
 * background thread and posts progress to the main thread through mainHandler. onDownloadFinished
 * then either installs at once or asks first. Cancelling the dialog, or pressing the negative
 * button, only posts a cancel NoticeEvent and leaves the response to its subscriber. The Builder
 * supplies the context and two flags. The context must be able to host dialogs, because every step
 * opens one.
 */
package com.syberen.werow.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.syberen.werow.bean.NoticeEvent;
import com.syberen.werow.constant.Global;
import com.syberen.werow.tools.CMLog;
import com.syberen.werow.tools.FileUtil;
import com.syberen.werow.tools.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 函数类说明 :版本更新：有新版本时询问用户，确定后下载安装包（文件名见 Global.saveApkUpdate），
 * 取消时发送 TAG_UPDATE_APK_CANCEL
 */
public class UpdateHelper {

    private static final String TAG = "UpdateHelper";

    private Context mContext;
    /**
     * 下载完成后直接打开安装界面
     */
    private boolean isAutoInstall;
    /**
     * 没有新版本时提示
     */
    private boolean isHintNewVersion;

    /**
     * Bound to the main looper, this handler is the only path by which the download thread reaches
     * the dialogs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on each download and then used by showProgress and onDownloadFinished; it is null
     * until download runs.
     */
    private ProgressDialog progressDialog;

    private UpdateHelper(Builder builder) {
        this.mContext = builder.context;
        this.isAutoInstall = builder.isAutoInstall;
        this.isHintNewVersion = builder.isHintNewVersion;
    }

    /**
     * Both flags default to false unless their setters are called.
     */
    public static class Builder {
        private Context context;
        private boolean isAutoInstall;
        private boolean isHintNewVersion;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isAutoInstall(boolean isAutoInstall) {
            this.isAutoInstall = isAutoInstall;
            return this;
        }

        public Builder isHintNewVersion(boolean isHintNewVersion) {
            this.isHintNewVersion = isHintNewVersion;
            return this;
        }

        public UpdateHelper build() {
            return new UpdateHelper(this);
        }
    }

    /**
     * 函数功能说明 : 服务器版本号大于已安装的版本号时询问是否更新
     *
     * @param info 服务器版本信息
     */
    public void check(final UpdateInfo info) {
        int newCode;
        try {
            // A missing or non-numeric versionCode is logged and stops the check silently.
            // Integer.parseInt throws NumberFormatException for null as well, so null takes the
            // same path.
            newCode = Integer.parseInt(info.getVersionCode());
        } catch (NumberFormatException e) {
            CMLog.i(TAG, "versionCode:" + info.getVersionCode());
            return;
        }
        // Equal codes count as up to date. For example, server 12 against installed 12 shows at
        // most the "already latest" toast.
        if (newCode <= getVersionCode()) {
            if (isHintNewVersion) {
                ToastUtil.makeText(mContext, "当前已是最新版本");
            }
            return;
        }
        // Only the exact string "1" forces the update; any other value, including null, makes it
        // optional.
        final boolean forced = "1".equals(info.getIsForced());
        // A forced dialog cannot be dismissed with Back or an outside touch, which leaves only its
        // two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + info.getVersionName())
                .setMessage(forced ? "当前版本已停止使用，请更新后继续使用" : "是否下载并安装新版本？")
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(info);
                    }
                })
                .setNegativeButton(forced ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Even when labelled as exit, this button does not close anything itself.
                        // The subscriber to the cancel event decides what happens, for forced and
                        // optional updates alike.
                        EventBus.getDefault().post(new NoticeEvent("TAG_UPDATE_APK_CANCEL"));
                    }
                });
        // Back or an outside touch on an optional dialog posts the same event as the negative
        // button, so subscribers see a single cancel signal.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EventBus.getDefault().post(new NoticeEvent("TAG_UPDATE_APK_CANCEL"));
            }
        });
        builder.show();
    }

    private int getVersionCode() {
        try {
            // Falls back to 0 if the app's own package cannot be found, so any positive server
            // code then counts as newer.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 后台线程下载安装包，显示下载进度
     */
    private void download(final UpdateInfo info) {
        // The dialog is not cancelable, so the user cannot leave while the file is being written.
        // The range 0 to 100 matches the percentage computed below.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本...");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();

        // The package is written to an update folder under FileUtil.getSDPath, using the name from
        // Global.getApkUpdate. FileOutputStream replaces any file already at that path.
        final File apkFile = new File(FileUtil.createNewFile(FileUtil.getSDPath(mContext) + File.separator
                + "update" + File.separator), Global.getApkUpdate());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(info.getApkUrl()).openConnection();
                    // Allows 10 s to connect and 30 s between reads. A timeout surfaces as an
                    // IOException and ends in the failure path.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    // Any status other than 200 becomes an IOException, so it shares the same
                    // failure handling as network errors.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("http response code:" + connection.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length. Progress
                    // updates are then skipped and the bar stays at 0.
                    int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(apkFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        long done = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                // done is a long, so done * 100 does not overflow on large files.
                                // For example, 3 MB received of 12 MB gives 25.
                                showProgress((int) (done * 100 / total));
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // Reached only when the whole body was copied without an IOException.
                    success = true;
                } catch (IOException e) {
                    CMLog.i(TAG, "download failed:" + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // success is reassigned inside the try, so a final copy is needed for the
                // anonymous Runnable to capture it.
                final boolean result = success;
                // The result is posted to the main thread, because the dialogs may only be touched
                // there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFinished(result, apkFile, info);
                    }
                });
            }
        }).start();
    }

    private void showProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. A fast download may queue many of these posts; each one
                // simply sets its own value.
                progressDialog.setProgress(progress);
            }
        });
    }

    private void onDownloadFinished(boolean success, final File apkFile, UpdateInfo info) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!success) {
            // The partial file is removed so a later install cannot pick up a truncated package.
            apkFile.delete();
            ToastUtil.makeText(mContext, "下载失败，请检查网络");
            // 强制更新：再次询问（重试或退出）
            if ("1".equals(info.getIsForced())) {
                // Calling check again reopens the forced, non-cancelable dialog, so the user
                // either retries the download or takes the exit button.
                check(info);
            }
            return;
        }
        // With isAutoInstall the installer opens straight away; otherwise a second dialog asks
        // first, and declining leaves the file in place.
        if (isAutoInstall) {
            install(apkFile);
        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle("下载完成")
                    .setMessage("是否立即安装新版本？")
                    .setNegativeButton("以后再说", null)
                    .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            install(apkFile);
                        }
                    })
                    .show();
        }
    }

    /**
     * 打开系统安装界面
     */
    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Points the view intent at the file URI with the Android package MIME type.
        // FLAG_ACTIVITY_NEW_TASK lets the intent start even from a non-Activity context.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
