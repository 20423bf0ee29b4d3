/*
 * Downloads one file over HTTP into an app folder on external storage while a progress dialog is
 * shown. The category given to the constructor chooses the file extension and subfolder. After the
 * download, a zip is unpacked in place and an apk is handed to the package installer. The caller
 * hears the outcome only through AsyncResponse.cancel: true for a cancel or failure, false for
 * success. The dialog, the paths and the category are fields shared by the UI-thread callbacks and
 * doInBackground.
 */
package ir.jalvario.khatmo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadTask extends AsyncTask<String, String, String> {

    /**
     * Callback for the result. It gets cancel(true) on a cancel, an error or a failed unpack, and
     * cancel(false) once a file is handled.
     */
    public AsyncResponse downloadStatus = null;
    Context mContext;
    Intent intent;
    private String slug;
    private String size;
    private String fileCat;
    private ProgressDialog pDialog;
    private String fileType;
    private String folderPath;
    private String postfix;
    /**
     * Set from Content-Length in doInBackground. It is -1 when the server gives no length, and
     * progress is then not published.
     */
    int fileLength;
    private String title;
    /**
     * Every dialog, package-name and runOnUiThread call goes through this reference. unpackZip
     * casts what it holds to Activity, so the context passed in must be an Activity.
     */
    private WeakReference<Context> contextRef;
    LocalData localData;
    String packageName;
    String root;

    public DownloadTask(Context context, String slugID, String cat, String type, String sizes, AsyncResponse delegate) {
        downloadStatus = delegate;
        mContext = context;
        contextRef = new WeakReference<Context>(context);
        localData = new LocalData(context.getApplicationContext());
        localData.close();
        slug = slugID;
        size = sizes;
        fileCat = cat;
        fileType = type;
        if (fileCat.equals("apk")) {
            postfix = ".apk";
            folderPath = "update";
        } else if (fileCat.equals("image")) {
            postfix = ".zip";
            folderPath = "quran";
        } else if (fileCat.equals("tarjome")) {
            postfix = ".mp3";
            folderPath = "tarjome";
        } else {
            postfix = ".mp3";
            folderPath = "qari/" + fileCat;
        }

        packageName = contextRef.get().getPackageName();
        // For example, category "image" gives <external
        // storage>/Android/data/<package>/files/quran, with no trailing separator.
        root = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/files/" + folderPath;
    }


    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("Starting download");
        pDialog = new ProgressDialog(contextRef.get());
        pDialog.setTitle("درحال دریافت");
        pDialog.setMessage("لطفا شکیبا باشید");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        // cancel(true) sets the flag that the read loop in doInBackground checks. For zips the
        // stored download flag is reset, the caller is told the task was cancelled, and the
        // partial file at root/slug+postfix is deleted.
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel(true);
                        dialog.dismiss();
                        if (postfix.equals(".zip")) localData.setDl(false);
                        downloadStatus.cancel(true);
                        File delete_file = new File(root + "/" + slug + postfix);
                        delete_file.delete();

                    }
                });

        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setProgress(0);
        pDialog.show();
        Page.updateUI("test");
    }

    @Override
    protected String doInBackground(String... f_url) {
        // If backup.zip is already in the quran folder, it is unpacked and no network request is
        // made. The method then returns null.
        if (postfix.equals(".zip")) {
            File f = new File(root + "/", "backup.zip");
            Log.e("add", f.getAbsolutePath());
            if (f.exists()) {
                unpackZip(root + "/", "backup.zip");
                return null;
            }
        }

        try {
            packageName = contextRef.get().getPackageName();
            File folder = new File(root);

            Log.e("first:", Environment.getExternalStorageDirectory().getAbsolutePath());
            // mkdirs also creates missing parent folders, such as qari and the category folder
            // below it.
            folder.mkdirs();

            // An empty .nomedia file tells the Android media scanner to skip this folder, so the
            // downloaded images and mp3s stay out of gallery and music apps.
            File new_file = new File(folder.getPath() + File.separator + ".nomedia");
            try {
                new_file.createNewFile();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            Log.d("Create File", "File exists?" + new_file.exists());

            System.out.println("Downloading");
            // Only the first URL passed to execute is used.
            URL url = new URL(f_url[0]);

            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Each download uses the fixed name slug+postfix, which onPostExecute and the
                // cancel button also build to find the file.
                File dl_dest = new File(root + "/" + slug + postfix);
                if (!dl_dest.exists()) {
                    dl_dest.createNewFile();
                }
                // Opened with append set to false, so an earlier file with the same name is
                // overwritten from the start.
                output = new FileOutputStream(dl_dest, false);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling from the dialog's cancel button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress("" + (int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure inside the transfer becomes the result string, which onPostExecute
                // shows in a toast before deleting the file.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Null is the success result.
            return null;
        } catch (Exception e) {
            // Errors from outside the transfer, such as a malformed URL from new URL, are logged
            // here, and the method then returns null.
            Log.e("Error: ", e.getMessage());
        }
        return null;
    }

    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // Progress values arrive as strings because of the AsyncTask<String, String, String> type
        // parameters.
        pDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * After completing background task
     * Dismiss the progress dialog *
     */
    @Override
    protected void onPostExecute(String result) {
        System.out.println("Downloaded");
        // The same path that doInBackground wrote to.
        String filePath = root + "/" + slug + postfix;

        // A returned string is the download's error: the partial file is deleted as on cancel,
        // the error is shown, and the caller is told that nothing was downloaded.
        if (result != null) {
            pDialog.dismiss();
            new File(filePath).delete();
            Toast.makeText(mContext.getApplicationContext(), result, Toast.LENGTH_LONG).show();
            downloadStatus.cancel(true);
            return;
        }

        // A downloaded zip is unpacked into root. If unpacking fails, the caller is told the task
        // was cancelled and cancel(false) is not sent.
        if (fileCat.equals("image")) {

            Toast.makeText(mContext.getApplicationContext(), "لطفا چند لحظه تا استخراج فایلها صبر کنید", Toast.LENGTH_SHORT).show();

            if (!unpackZip(root + "/", slug + ".zip")) {
                downloadStatus.cancel(true);
                return;
            }

        } else if (fileCat.equals("apk")) {
            // On Android N and later the installer is given root/update.apk through a content URI.
            // Earlier versions open filePath through a file URI.
            File backup_Apk = new File(root, "update.apk");
            Log.e("test", "" + backup_Apk.getAbsolutePath());


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install_apk(backup_Apk);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }
            pDialog.dismiss();


        } else {
            pDialog.dismiss();
        }
        // Reached for every category once the file is handled, and tells the caller the task was
        // not cancelled.
        downloadStatus.cancel(false);
    }

    /**
     * The authority is the package name plus ".share". FileProvider.getUriForFile throws
     * IllegalArgumentException unless a provider with that authority is declared.
     */
    Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".share", file);
    }

    /**
     * The file must exist and its last dot-separated part must be "apk"; otherwise nothing
     * happens. Any exception, such as no activity found to handle the intent, is printed and
     * swallowed.
     */
    void install_apk(File filepath) {
        try {
            if (filepath.exists()) {
                // split takes a regex, so the dot is quoted to match a literal dot. For example,
                // "update.apk" splits into ["update", "apk"].
                final String[] fileNameArray = filepath.getName().split(Pattern.quote("."));
                final String fileExtension = fileNameArray[fileNameArray.length - 1];
                if (fileExtension.equals("apk")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri downloaded_apk = getFileUri(mContext, filepath);
                        Intent install = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(downloaded_apk,
                                        "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(install);
                    } else {
                        final Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(filepath),
                                "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(install);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * path must end with a separator, because entry names are joined to it by plain concatenation.
     * It returns true after every entry is written, the archive is deleted and the download flag
     * is set. It returns false after an IOException, once the dialog is dismissed.
     */
    private boolean unpackZip(String path, String zipname) {
        // doInBackground unpacks backup.zip off the UI thread, so the dialog is updated on it.
        ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cancel button is hidden, so an extraction already under way cannot be
                // cancelled from the dialog.
                pDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                pDialog.setTitle("در حال استخراج");
                pDialog.setProgress(100);
            }
        });
        InputStream is;
        ZipInputStream zis;
        try {
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            final int BUFFER_SIZE = 8 * 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                // Need to create directories if not exists, or
                // it will generate an Exception...
                File target = new File(path + filename);
                // Entries whose canonical path falls outside path are skipped. For example, "../x"
                // resolves to the folder above path and is not written.
                if (!isInside(new File(path), target)) {
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    target.mkdirs();
                    continue;
                }

                // Entries can list a file before its folder, so the parent folder is created here
                // and not only in the directory branch.
                target.getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(target);
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();

                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            pDialog.dismiss();
            return false;
        }

        // The archive is deleted only after every entry has been written.
        File f = new File(path + zipname);
        f.delete();
        localData.setDl(true);
        ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(contextRef.get(), "فایل با موفقیت استخراج شد", Toast.LENGTH_SHORT).show();
            }
        });
        pDialog.dismiss();
        return true;
    }


    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. For
     * example, base /a/quran with target /a/quran/../x becomes /a/x and fails. Adding the
     * separator also stops /a/quranX from counting as inside /a/quran.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }


    /**
     * Notified once per task outcome. The argument is true for a cancel or failure and false for
     * success.
     */
    public interface AsyncResponse {
        void cancel(Boolean cancelled);
    }

}
