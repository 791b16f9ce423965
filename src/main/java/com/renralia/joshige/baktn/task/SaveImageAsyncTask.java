/*
 * Downloads an image from the given URL on a background thread, writes it as a JPEG to shared
 * storage, then shows SaveImageDialog with a saved or failed message on the UI thread.
 * doInBackground records the outcome in _saveImage and onPostExecute reads it, so that field
 * carries the result between the two threads while the returned Long is always 0. Before Android
 * 10 the file goes to an images folder on external storage and is media-scanned; from Android 10
 * on it is inserted through MediaStore.
 */
package com.renralia.joshige.baktn.task;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.dialog.alert.SaveImageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 画像保存（非同期処理）<br>
 */
public class SaveImageAsyncTask extends AsyncTask<String, Integer, Long> {

    String _dlImageUrl;
    Activity _mContext;
    /**
     * Written in doInBackground and read in onPostExecute; false until a save succeeds.
     */
    boolean _saveImage;

    /**
     * 引数付きコンストラクタ
     *
     * @param context
     * @param dlImageUrl
     */
    public SaveImageAsyncTask(Activity context, String dlImageUrl) {
        super();
        _dlImageUrl = dlImageUrl;
        _mContext = context;
    }

    /**
     * ロード前処理
     */
    @Override
    protected void onPreExecute() {
    }

    /**
     * ロード処理
     */
    @Override
    protected Long doInBackground(String... string) {
        // 画像保存
        _saveImage = saveImage();

        return 0L;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    /**
     * ロード後処理
     */
    @Override
    protected void onPostExecute(Long result) {
        String message = _saveImage ? _mContext.getString(R.string.image_saved_message) : _mContext.getString(R.string.image_failed_message);

        //保存失敗・成功ダイアログ生成＆表示
        SaveImageDialog saveImageDialog = new SaveImageDialog(_mContext, message);
        saveImageDialog.show();
    }

    /**
     * 画像保存<br>
     *
     * @return
     */
    private boolean saveImage() {
        // Returns true only when the download decoded to a bitmap, external storage is mounted and
        // every write step finished without an exception; otherwise false.
        try {
            // 画像
            Bitmap savefile = getBitmapImage();

            if (savefile != null && sdcardWriteReady()) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Android10 未満

                    File mkFile = new File(Environment.getExternalStorageDirectory().getPath() + "/images/");
                    if (!mkFile.exists()) {
                        mkFile.mkdir();
                    }
                    // The file name is the current time in milliseconds followed by .jpg.
                    String outputFileName = mkFile.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

                    FileOutputStream outputStream = new FileOutputStream(outputFileName);
                    // Quality 100 asks for the highest JPEG quality; the decoded bitmap is
                    // re-encoded whatever format the download had.
                    savefile.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                    outputStream.flush();
                    // After closing, the file path is passed to MediaScannerConnection so it shows
                    // up in the media store; no callback is given, so the task does not wait for
                    // the scan.
                    outputStream.close();

                    // アプリに反映
                    MediaScannerConnection.scanFile(_mContext.getApplicationContext(),
                            new String[]{outputFileName},
                            new String[]{"image/jpeg"},
                            null);
                } else {
                    ContentValues values = new ContentValues();

                    // From Android 10 the file is not written by path: a MediaStore row is
                    // inserted with the millisecond time as display name, and the JPEG bytes go
                    // into a descriptor opened on its URI.
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

                    Uri externalContentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

                    ContentResolver resolver = App.getInstance().getContentResolver();
                    Uri insertUri = resolver.insert(externalContentUri, values);

                    ParcelFileDescriptor pfd = resolver.openFileDescriptor(insertUri, "w", null);
                    // AutoCloseOutputStream closes the descriptor together with the stream.
                    FileOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);

                    savefile.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                    outputStream.flush();
                    outputStream.close();
                }


                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * URLから画像を読込
     *
     * @return
     */
    private Bitmap getBitmapImage() {
        HttpURLConnection con = null;

        try {

            // 接続
            URL url = new URL(_dlImageUrl);
            con = (HttpURLConnection) url.openConnection();
            // GET
            con.setRequestMethod("GET");
            // 接続
            con.connect();
            // Response
            int responseCode = con.getResponseCode();

            // Only HTTP 200 is decoded; any other code, any Throwable, or data BitmapFactory
            // cannot decode yields null, which saveImage treats as failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // ビットマップ作成
                InputStream inputStream = con.getInputStream();
                // The stream is fully decoded before the finally block disconnects, because the
                // return value is computed before finally runs.
                return BitmapFactory.decodeStream(inputStream);
            }

        } catch (Throwable t) {
            // NOP
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return null;
    }

    /**
     * SDカードに書き込み可能かどうかを返す。
     *
     * @return true：書き込み可能、false：書き込み不可能
     */
    private boolean sdcardWriteReady() {
        boolean ready = false;
        String status = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            ready = true;
        }
        return ready;
    }
}
