/*
 * Builds the list of selectable items for one category in the background from three sources in a
 * fixed order: PNG files bundled under the category's asset folder, thumbnails saved under a
 * hidden category folder in the app's external-storage directory, and entries in a JSON reply from
 * the server. Each item is appended to rowItems and, unless gallery filtering hides it, passed
 * through publishProgress to onProgressUpdate, which forwards it to the callback on the UI thread
 * one at a time. The shared isShowNotInGallery flag is reset before each candidate and can be set
 * by readGif or by the server's isShow field, so each filter check reads it right after those
 * steps. Server replies for the two known categories are kept in static fields, so later tasks
 * reuse the first non-null reply for the life of the process.
 */
package com.evvemex.zombie;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress values are RowItem objects, and there is no parameter or result, so the task starts
 * with no arguments and delivers items only through the callback.
 */
public class LoadAssetAsync extends AsyncTask<Void, RowItem, Void> {

    Context context;
    LoadModelCallback callback;
    /**
     * Category name as the caller gives it: lowercased for asset and device folder names, and
     * compared case-insensitively against "Zombies" and "Effect" to choose the server request.
     */
    String assetType;
    /**
     * Only bundled asset files with this suffix become items; device thumbnails are matched
     * against the literal ".png" on their own.
     */
    String ext = ".png";
    JSONArray jsonarr;
    /**
     * When true, bundled and device items whose text file marks them as animated or hidden are not
     * published, and server entries that are animated or hidden are skipped entirely; when false
     * every item found is published.
     */
    boolean isGallery = false;
    /**
     * Set by readGif on an isNotShow line and by the server's isShow field; reset before each
     * candidate so one item's mark does not carry over to the next.
     */
    boolean isShowNotInGallery = false;
    /**
     * Cached server replies shared by all instances; only the zombies and effect fields are
     * written in this class.
     */
    static String jsonval_faces;
    static String jsonval_zombies;
    static String jsonval_effect;
    static String jsonval_mask;
    static String jsonval_flags;
    static String jsonval_oldster;
    static String jsonval_ghost;
    /**
     * loadModels clears this list first, so device and server items are appended after the bundled
     * assets; gallery filtering decides what is published, not what is added here.
     */
    ArrayList<RowItem> rowItems = new ArrayList<RowItem>();
    /**
     * Root folder on external storage, built from the app_folder string resource; the hidden
     * category folders live directly inside it.
     */
    String app_path;

    public LoadAssetAsync(Context context, LoadModelCallback callback, String assetType, boolean isGallery) {
        Log.d("LoadAssetAsync", "init");
        this.callback = callback;
        this.context = context;
        this.assetType = assetType;
        this.isGallery = isGallery;

        //Create a new folder if it doesn't exist
        app_path = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_folder);
        File dir = new File(app_path);
        // Subfolders are made only when the main folder is new; if it already exists, a missing
        // .effect or .zombies folder is not made here, though isResourceInstalled creates its own
        // category folder when needed.
        if (!dir.exists()) {

            dir.mkdir();
            new File(app_path + "/.effect").mkdir();
            new File(app_path + "/.zombies").mkdir();
        }
    }

    /**
     * Lists the asset folder named by the lowercased category, so "Zombies" lists "zombies", and
     * turns each .png name into an item whose path is folder/name and whose bare name is the text
     * before the first dot, so "girl.v2.png" yields "girl".
     */
    void loadModels() {
        isShowNotInGallery = false;
        AssetManager assetMgr = context.getApplicationContext().getAssets();
        String[] files = null;
        try {
            files = assetMgr.list(assetType.toLowerCase());
        } catch (IOException e) {
            // On a listing failure the message is shown and the method returns before clearing
            // rowItems, while doInBackground still runs the device and server steps.
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        rowItems.clear();
        for (String s : files) {
            isShowNotInGallery = false;
            if (s.endsWith(ext)) {

                RowItem rowItem = new RowItem(assetType.toLowerCase() + "/" + s, s,
                        s.substring(0, s.indexOf(".")), false);
                rowItem.category = assetType;
                rowItems.add(rowItem);
                if (isGallery) {
                    // The text file beside the image is read: a "yes" line makes readGif return
                    // true and hides the item, and an isNotShow line sets the shared flag and
                    // hides it too.
                    boolean isNotShowGallery = readGif(assetType.toLowerCase() + "/" + s.substring(0, s.indexOf(".")) + ".txt", "asset");
                    if (!isNotShowGallery && !isShowNotInGallery)
                        publishProgress(rowItem);
                } else {
                    publishProgress(rowItem);
                }

            }
        }
        Log.d("LoadAssetAsync", " rowitems " + rowItems.size());

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Each loader publishes as it goes, so the callback receives bundled assets first, then
        // device items, then server items.
        loadModels();
        loadFromDevice(assetType);
        loadFromServer(assetType);
        return null;
    }

    /**
     * Scans the thumb subfolder of the hidden category folder, e.g. app_path/.zombies/thumb, and
     * points each thumbnail's full image and coordinate file at the parent folder, so
     * thumb/girl.png maps to .zombies/girl.png and .zombies/girl.txt.
     */
    private void loadFromDevice(String assetType) {
        isShowNotInGallery = false;
        File thumbFolder = new File(app_path + "/." + assetType.toLowerCase() + "/thumb");
        // Without a thumb folder this step adds nothing.
        if (!thumbFolder.exists())
            return;
        for (File imgThumb : thumbFolder.listFiles()) {
            isShowNotInGallery = false;
            String name = imgThumb.getName();
            if (imgThumb.isFile() && name.endsWith(".png")) {
                RowItem rItem = new RowItem(imgThumb.getAbsolutePath(),
                        imgThumb.getName(),
                        name.substring(0, name.lastIndexOf(".")), true);
                rItem.setSource_path(thumbFolder.getParent() + "/" + imgThumb.getName());
                rItem.setCoordinates_file(thumbFolder.getParent() + "/" + rItem.name_no_ext + ".txt");
                rItem.setFilter("normal");

                // Items saved on the device are flagged as server items that are already
                // downloaded.
                rItem.fromServer = true;
                rItem.isDownloaded = true;
                rItem.category = assetType;
                rowItems.add(rItem);
                if (isGallery) {
                    boolean isNotShowGallery = readGif(thumbFolder.getParent() + "/" + rItem.name_no_ext + ".txt",
                            "device");
                    if (!isNotShowGallery && !isShowNotInGallery)
                        publishProgress(rItem);
                } else {
                    publishProgress(rItem);
                }

            }
        }
    }

    /**
     * Only the Zombies and Effect categories request data; any other category leaves jsonval null
     * and adds nothing. The URL is the category_url resource plus ?category_type= and the category
     * as given, e.g. ?category_type=Zombies.
     */
    private void loadFromServer(String assetType) {
        isShowNotInGallery = false;
        String jsonval = null;
        if (assetType.equalsIgnoreCase("Zombies")) {
            // The request is made only while the static cache is null; a null reply is stored as
            // null, so the next task asks again.
            if (jsonval_zombies == null) {
                jsonval = RequestToServer.requestServer(context.getApplicationContext(),
                        context.getResources().getString(R.string.category_url) + "?category_type=" + assetType);
                jsonval_zombies = jsonval;
            }
            jsonval = jsonval_zombies;
            Log.d("LoadAssetAsync", "Zombies " + assetType);

        } else if (assetType.equalsIgnoreCase("Effect")) {
            if (jsonval_effect == null) {
                jsonval = RequestToServer.requestServer(context.getApplicationContext(),
                        context.getResources().getString(R.string.category_url) + "?category_type=" + assetType);
                jsonval_effect = jsonval;
            }
            jsonval = jsonval_effect;
            Log.d("LoadAssetAsync", "Effect " + assetType + " jsonval " + jsonval);

        }

        Log.d("LoadAssetAsync", "jsonval: " + jsonval);

        if (jsonval != null) {
            JSONObject jObject = null;
            try {
                // Expects an object with a "category" array whose entries carry every field read
                // below; a missing or mistyped field throws JSONException, which ends the loop at
                // that entry and keeps the items already published.
                jObject = new JSONObject(jsonval);
                jsonarr = jObject.getJSONArray("category");
                for (int i = 0; i < jsonarr.length(); i++) {
                    isShowNotInGallery = false;
                    JSONObject entry = (JSONObject) jsonarr.get(i);
                    String id = entry.getString("id");
                    String name = entry.getString("name");
                    String source = entry.getString("source");
                    Log.d("CatJson", "source " + source);
                    Log.d("CatJson", "name " + name);
                    int width = entry.getInt("width");
                    int height = entry.getInt("height");
                    String thumb = entry.getString("thumb");
                    int widthT = entry.getInt("widthT");
                    int heightT = entry.getInt("heightT");
                    // The server's isShow value goes straight into the hide flag, so true hides
                    // the entry in gallery mode.
                    isShowNotInGallery = entry.getBoolean("isShow");
                    boolean isGif = entry.getBoolean("isGif");
                    String coordinates = entry.getString("coordinates");
                    String filter = entry.getString("filter");


                    RowItem rItem = null;
                    if (isGallery) {
                        // Gallery mode builds items only for entries that are neither hidden nor
                        // animated; the other branch takes every entry and names the file .gif or
                        // .png according to isGif.
                        if (!isShowNotInGallery &&
                                !isGif) {
                            rItem = new RowItem(thumb, name + ".png", name, true);
                            rItem.setSource_path(source);
                            rItem.setCoordinates_file(coordinates);
                            rItem.setFilter(filter);
                            rItem.category = assetType;
                            // An entry is added and published only when its text and image files
                            // are not yet in the hidden category folder; installed entries are
                            // marked downloaded but neither added nor published.
                            boolean isResourceInstalled = isResourceInstalled(assetType, name,
                                    context.getApplicationContext(), isGif);
                            if (!isResourceInstalled) {
                                Log.d("CatJson", "name " + name);

                                rItem.setDownloaded(false);
                                rowItems.add(rItem);
                                publishProgress(rItem);

                            } else {
                                rItem.setDownloaded(true);
                            }
                        }
                    } else {
                        if (isGif) {
                            rItem = new RowItem(thumb, name + ".gif", name, true);
                            rItem.isGif = true;
                        } else {
                            rItem = new RowItem(thumb, name + ".png", name, true);
                            rItem.isGif = false;
                        }
                        rItem.setSource_path(source);
                        rItem.setCoordinates_file(coordinates);
                        rItem.setFilter(filter);
                        rItem.category = assetType;
                        boolean isResourceInstalled = isResourceInstalled(assetType, name,
                                context.getApplicationContext(), isGif);
                        if (!isResourceInstalled) {
                            Log.d("CatJson", "name " + name);

                            rItem.setDownloaded(false);
                            rowItems.add(rItem);
                            publishProgress(rItem);

                        } else {
                            rItem.setDownloaded(true);
                        }
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onProgressUpdate(RowItem... values) {
        super.onProgressUpdate(values);
        Log.d("LoadAssetAsync", "RowItem:==> " + values[0].name_no_ext);
        // Each publishProgress call carries exactly one item, so only values[0] is forwarded.
        callback.onItemLoaded(values[0]);
    }

    /**
     * Returns true only when both name.txt and the image exist in app_path/.category, creating
     * that folder if missing; e.g. category Effect, name fire, not animated checks
     * .effect/fire.txt and .effect/fire.png.
     */
    boolean isResourceInstalled(String category, String resource_name, Context context, boolean isGif) {
        File m_file = new File(app_path + "/." + category.toLowerCase());
        if (!m_file.exists())
            m_file.mkdirs();
        String txtPath = m_file.getPath() + "/" + resource_name + ".txt";
        String imagePath;
        if (isGif) {
            imagePath = m_file.getPath() + "/" + resource_name + ".gif";
        } else {
            imagePath = m_file.getPath() + "/" + resource_name + ".png";
        }

        Log.d("LoadAssetAsync", "txtPath: " + txtPath + "\n  imagePath: " + imagePath);
        return new File(txtPath).exists() && new File(imagePath).exists();
    }


    /**
     * Opens the path from the APK assets for "asset" or from the file system for "device"; any
     * other value opens nothing. Every trimmed non-blank line is checked, yes or no sets the
     * result so the last such line wins, and isNotShow sets the shared hide flag as a side effect.
     */
    public boolean readGif(String path, String deviceType) {
        String line;
        boolean isGif = false;
        InputStream is = null;
        switch (deviceType) {
            case "asset":
                try {
                    is = context.getAssets().open(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case "device":
                try {
                    is = new FileInputStream(new File(path));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        // An item without its text file is read as a plain, shown one.
        if (is == null)
            return isGif;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    // These are prefix tests, so a line such as "yesterday" also counts as yes.
                    if (line.startsWith("yes")) {
                        isGif = true;
                    } else if (line.startsWith("no")) {
                        isGif = false;
                    } else if (line.startsWith("isNotShow")) {
                        isShowNotInGallery = true;
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isGif;
    }

}
