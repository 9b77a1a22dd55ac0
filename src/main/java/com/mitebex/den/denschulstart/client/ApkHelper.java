/*
 * Runs the download on the background thread and reports percentages through onProgressUpdate on
 * the main thread, which rewrites the dialog message. onPostExecute always dismisses the dialog
 * and, only on success, opens the install screen through a FileProvider URI. The file name is
 * fixed, so each run overwrites the previous download.
 */
package com.mitebex.den.denschulstart.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.mitebex.den.denschulstart.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads host + path as patch/kita.apk with its progress in the dialog, then hands the file to
 * the package installer. The result is false when the download fails.
 */
public class ApkHelper extends AsyncTask<Void, Integer, Boolean> {
    private Context context;
    private String path;
    private ProgressDialog dialog;
    /**
     * Resolved when the task is constructed, so App must already be created.
     */
    private File file = new File(App.getInstance().patch, "kita.apk");

    public ApkHelper(Context context, String path, ProgressDialog dialog) {
        this.context = context;
        this.path = path;
        this.dialog = dialog;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            URLConnection connection = new URL(App.getInstance().host + path).openConnection();
            // The length is -1 when the server sends none. In that case no progress is published
            // and the dialog keeps its last message.
            int length = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] data = new byte[8192];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                if (length > 0) {
                    // total is a long, so total * 100 cannot overflow for large files. For
                    // example, 12,000,000 of 48,000,000 bytes gives 25.
                    publishProgress((int) (total * 100 / length));
                }
            }
            output.close();
            input.close();
            return true;
        } catch (IOException e) {
            // An I/O error anywhere in the download returns false, so no install is started.
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        dialog.setMessage("App wird aktualisiert ... " + values[0] + "%");
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        dialog.dismiss();
        if (aBoolean) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // patch; otherwise getUriForFile throws.
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.mitebex.den.denschulstart.grundschule", file),
                    "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI. NEW_TASK allows starting it
            // from a context that is not an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
