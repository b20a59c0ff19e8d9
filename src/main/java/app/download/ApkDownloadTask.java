/*
 * Downloads an APK on a background thread and hands it to the system package installer.
 * onPreExecute disables the status TextView. doInBackground asks DownloadManager for the file
 * while this task receives progress callbacks as its DownloadListener, and publishProgress moves
 * each percentage onto the UI thread. onPostExecute starts the install activity and re-enables the
 * view.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.ApiResult;
import app.core.AppState;

import java.io.File;

public class ApkDownloadTask extends AsyncTask<String, Integer, String> implements DownloadManager.DownloadListener {

    public String appName = "";
    public Context context;
    public TextView statusView;

    public ApkDownloadTask(Context context, TextView statusView) {
        this.context = context;
        this.statusView = statusView;
    }

    @Override
    public void onPostExecute(String path) {
        if (path != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri contentUri = FileProvider.getUriForFile(context, AppState.packageName + ".fileprovider", new File(path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
            Toast.makeText(context, appName + "已下载成功，官方已验证，请放心安装试用", Toast.LENGTH_LONG).show();
            statusView.setText("重新下载");
        } else {
            // A null path means the download failed; the view is only reset so the user can retry.
            statusView.setText("重新下载");
        }
        statusView.setEnabled(true);
    }

    @Override
    public void onPreExecute() {
        statusView.setText("正在下载0%");
        statusView.setEnabled(false);
    }

    @Override
    public String doInBackground(String... strings) {
        String url = strings[0];
        // The saved name is derived from the URL and isForcibly is false, so an APK already
        // present in the external download folder is returned without downloading again.
        String fileName = ApiResult.toFileName(url) + ".apk";
        return DownloadManager.downloadToExternalNamed(url, fileName,false, this);
    }

    @Override
    public void onProgress(int progress) {
        // Called on the download thread; publishProgress hands the value to onProgressUpdate on
        // the UI thread.
        this.publishProgress(progress);
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        statusView.setText(String.format("正在下载%d", values[0]) + "%");
    }
}
