/*
 * Downloads the files for one RowItem in the background and reports back on the UI thread.
 * doInBackground fetches the coordinates text, a PNG thumbnail and the main image (GIF or PNG) in
 * turn through downloadResources, which writes each under the app folder on external storage and,
 * on success, points the item's path or source_path at the local copy. Progress of the main image
 * drives the large bar; when done, both bars are hidden and the item goes to
 * LoadModelCallback.refreshLayout.
 */
package com.evvemex.zombie;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadResourcesAsyncTask extends AsyncTask<RowItem,Integer,RowItem> {

    Context context;
    ProgressBar progressview;
    ProgressBar progress_small;
    LoadModelCallback callback;
    boolean isEffect=false;
    String currentType;
    /**
     * The progress bar's tag must be the small progress bar, whose own tag is the download icon;
     * the adapters set this chain when binding, and any other tag makes the casts here or in
     * onPreExecute fail.
     */
    public DownloadResourcesAsyncTask(Context context, String currentType, LoadModelCallback callback,ProgressBar progress, boolean isEffect) {
        this.context = context;
        this.currentType=currentType;
        this.callback = callback;
        this.progressview = progress;
        this.progress_small=(ProgressBar)progress.getTag();

        this.isEffect = isEffect;
    }

    /**
     * Runs on the UI thread before the downloads: shows both bars, starts the large one at zero
     * and hides the download icon.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressview.setVisibility(View.VISIBLE);
        progressview.setProgress(0);
        progress_small.setVisibility(View.VISIBLE);
        ImageView dwnIcon=(ImageView) progress_small.getTag();
        dwnIcon.setVisibility(View.GONE);
     }

    @Override
    protected RowItem doInBackground(RowItem... items) {
        RowItem item=items[0];
        downloadResources(item,item.getCoordinates_file(),".txt",false);
        // The thumbnail URL is the coordinates URL with its extension replaced by .png, e.g.
        // a/face.txt becomes a/face.png, and it is saved under the thumb subfolder.
        Boolean isThumbDownloaded=downloadResources(item,item.getCoordinates_file().substring(0,item.getCoordinates_file().lastIndexOf("."))+".png",".png",true);
        Boolean isImgDownloaded;
        if(item.isGif){
            isImgDownloaded= downloadResources(item,item.getSource_path(),".gif",false);
        }else{
            isImgDownloaded= downloadResources(item,item.getSource_path(),".png",false);
        }
        // isDownloaded is true only when both the thumbnail and the main image succeed.
        item.isDownloaded=isImgDownloaded && isThumbDownloaded;
        Log.d("DownloadResource","isDownloaded =>"+item.isDownloaded);
        return item;
    }

    @Override
    protected void onPostExecute(RowItem singleItem) {
        super.onPostExecute(singleItem);
        // Resetting progress to 0 lets the adapters' tap handler, which only starts a download at
        // progress 0, start one again for this cell.
        progressview.setProgress(0);
        callback.refreshLayout(singleItem,isEffect);
        progressview.setVisibility(View.GONE);
        progress_small.setVisibility(View.GONE);

     }

    /**
     * Fetches one URL with GET and writes it to the app folder's .<category in lower case>
     * directory on external storage, or its thumb subfolder when isThumb, named name_no_ext plus
     * extn. Malformed URLs and I/O errors print the stack trace and return false.
     */
    Boolean downloadResources(RowItem item, String downloadUrl,String extn,Boolean isThumb) {
        try {
            Log.d("DownloadResourcesAsync", "url " +downloadUrl);
            URL url = new URL(downloadUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();
             // Make sure the output directory for this category is there
            File outputDirectory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), context.getResources().getString(R.string.app_folder) + "/." + currentType.toLowerCase());

            if(isThumb){
                outputDirectory=new File(outputDirectory,"thumb");
            }
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();
            }
             String localFileName = item.name_no_ext + extn;
            Log.i("Local filename:", "" + localFileName);
            File fileToWrite = new File(outputDirectory, localFileName);
            // Compares canonical paths so that a name resolving outside the output directory, such
            // as one holding ../, is refused before anything is written.
            if (!fileToWrite.getCanonicalPath().startsWith(outputDirectory.getCanonicalPath() + File.separator)) {
                Log.e("DownloadResourcesAsync", "Invalid local filename: " + localFileName);
                urlConnection.disconnect();
                return  false;
            }
            if (fileToWrite.createNewFile()) {
                fileToWrite.createNewFile();
            }
            // Opening the stream replaces any earlier content of the file.
            FileOutputStream fileOutput = new FileOutputStream(fileToWrite);
            InputStream inputStream = urlConnection.getInputStream();
            int totalSize,downloadedSize=0,bufferLength = 0;
            // Coordinate files are expected to have a fixed size
            if(extn.equals(".txt")){
                 totalSize = 900;
            }else{
                totalSize = urlConnection.getContentLength();
            }
            byte[] buffer = new byte[1024];
             // Copies in reads of up to 1024 bytes until read returns -1 at the end of the stream.
             while ((bufferLength = inputStream.read(buffer)) > 0)
            {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                if ((extn.equals(".png")||extn.equals(".gif"))&& !isThumb && totalSize > 0) {
                    // Percent of the content length. For example, 51200 of 102400 bytes gives 50.
                    // Only the main image reports progress, and only when the length is known.
                    publishProgress(downloadedSize * 100 / totalSize);
                }
                Log.i("Progress:","downloadedSize:"+downloadedSize+"totalSize:"+ totalSize) ;
            }
            fileOutput.close();
            inputStream.close();
            urlConnection.disconnect();
            // A size mismatch returns false and leaves the written file in place. On a match, or
            // when the server sent no length (-1), images set source_path and thumbnails set path
            // to the local file.
            if (downloadedSize == totalSize || totalSize == -1) {
                if ((extn.equals(".png")||extn.equals(".gif"))) {
                    if(!isThumb)
                      item.source_path = fileToWrite.getPath();
                    else
                      item.path = fileToWrite.getPath();
                }
                return  true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return  false;
        } catch (IOException e) {
            e.printStackTrace();
            return  false;
        }
        return  false;
    }

    /**
     * Runs on the UI thread with each percentage published from downloadResources and shows it on
     * the large bar.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Log.d("DownloadResourcesAsync", "onProgressUpdate  " + progress[0]);
        progressview.setProgress(progress[0]);

    }
}
