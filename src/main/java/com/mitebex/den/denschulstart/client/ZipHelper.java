/*
 * Downloads an update archive, saves it as "update.zip" in the directory taken from
 * App.getInstance().patch, extracts it there and deletes the archive, all inside an AsyncTask.
 * getZip starts the task. The TextView passed in shows the status and, when the server sends a
 * length, a percentage. On success the MainActivity given as context is relaunched with CLEAR_TOP
 * and finished; on any failure a toast appears instead.
 */
package com.mitebex.den.denschulstart.client;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.mitebex.den.denschulstart.App;
import com.mitebex.den.denschulstart.MainActivity;
import com.mitebex.den.denschulstart.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {
    private Context context;
    /**
     * Read once when the helper is built; later changes to App's value do not affect this
     * instance.
     */
    private String patch = App.getInstance().patch;
    private String name = "update.zip";
    private String namePathKitaPb = "";
    private String url;
    private TextView textView;

    public ZipHelper(Context context, String url, TextView textView)
    {
        this.context = context;
        this.textView = textView;
        // Every "zip/" in the URL gets a folder from string resources appended. For example, with
        // resource value "x", "…/zip/a.zip" becomes "…/zip/x/a.zip".
        this.url = url.replace("zip/","zip/"+context.getString(R.string.update_zip_path_name)+"/");
    }

    public void getZip() {
        new Unzip().execute();
    }

    public class Unzip extends AsyncTask<Void, String, Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download, so the status text appears before any
            // bytes arrive.
            textView.setText("Inhalte werden aktualisiert …");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                // The length and the bytes come from this one connection; closing its stream
                // closes it.
                URLConnection conection = new URL(url).openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar; -1 or 0
                // when the server sends no length
                int lenghtOfFile = conection.getContentLength();

                // download the file
                try (InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
                     OutputStream output = new FileOutputStream(new File(patch+"/"+name))) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        if (lenghtOfFile > 0)
                            publishProgress("Inhalte werden aktualisiert … " + (int) ((total * 100) / lenghtOfFile)+"%");
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
                // The archive is deleted only after a successful extraction; on failure it stays
                // on disk under the same name and is overwritten by the next download.
                if(unpackZip(patch,name)) {
                    File f = new File(patch + "/" + name);
                    f.delete();
                    return true;
                } else
                    return false;
            } catch (java.io.FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            textView.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The context passed to the constructor must be a MainActivity, or this cast throws a
            // ClassCastException.
            MainActivity activity = ((MainActivity) context);
            if(activity != null) {
                if(aBoolean) {
                    Toast.makeText(activity, "Aktualisierung wurde erfolgreich beendet", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP, then finish(), replaces the running activity with a fresh one
                    // that reads the newly extracted content.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                    activity.finish();
                } else
                    Toast.makeText(activity, "Unzip error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Extracts each entry of path/zipname into path and returns false on the first IOException.
     * Entries written before the failure stay on disk.
     */
    private boolean unpackZip(String path, String zipname)
    {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(path + "/" + zipname))))
        {
            String filename;
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            // The trailing separator keeps a sibling directory from passing the prefix test. For
            // example, a base of "/a/b" becomes "/a/b/", so "/a/bc/f" no longer matches.
            String basePath = new File(path).getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null)
            {
                // zapis do souboru
                filename = ze.getName();

                // skip entries that would end up outside the target directory
                if (!new File(path + "/" + filename).getCanonicalPath().startsWith(basePath)) {
                    zis.closeEntry();
                    continue;
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(path + "/" + filename);
                    // Directory entries only create folders; the continue skips the file-writing
                    // code below.
                    fmd.mkdirs();
                    continue;
                }

                // Archives need not list directory entries before the files inside them.
                new File(path + "/" + filename).getParentFile().mkdirs();
                try (FileOutputStream fout = new FileOutputStream(path + "/" + filename))
                {
                    // cteni zipu a zapis
                    while ((count = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }
                }
                // Closing the entry before the loop continues moves the stream on to the next
                // entry's data.
                zis.closeEntry();
            }
        }
        catch(IOException e)
        {
            Log.e("tr",e.getMessage());
            return false;
        }

        return true;
    }
}
