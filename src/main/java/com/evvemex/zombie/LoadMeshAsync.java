/*
 * Turns one selected item's coordinate text file into a Mask on a background thread and hands it
 * to the callback on the UI thread. doInBackground finds the text file beside the item's image,
 * from storage for items under the app folder and from the assets otherwise, and readModel parses
 * it line by line. onPostExecute sends the result to onVerticesLoaded for masks or to effectLoaded
 * for effects. Parsing may set the static Mesh.doBlending flag, which onPreExecute clears first so
 * each load starts without blending.
 */
package com.evvemex.zombie;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evvemex.zombie.textureopengl.Mesh;
import com.evvemex.zombie.utils.GPUImageFilterTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class LoadMeshAsync extends AsyncTask<RowItem, Void, Mask> {

    Context context;
    LoadModelCallback callback;
    /**
     * Chosen by the caller; when true the file's dimensions are kept as read and no vertex list is
     * stored.
     */
    boolean isEffect=false;
    /**
     * Set from yes and no lines while parsing and passed with an effect to the callback; stays
     * false if the file has neither.
     */
    boolean isGif=false;
    String category;

    public LoadMeshAsync(Context context, LoadModelCallback callback,boolean isEffect) {
       this.context = context;
        this.callback = callback;
        this.isEffect = isEffect;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Mesh.doBlending = false;
    }

    @Override
    protected Mask doInBackground(RowItem... rowItems) {
        RowItem rowItem = rowItems[0];
        category = rowItem.category;
        InputStream isStream = null;
        String path = null;
        // Items whose path contains the app folder name are saved on the device, so their
        // full-size source path is used; others are asset paths used as they are. The text file
        // swaps the extension after the last dot for .txt, e.g. zombies/girl.png becomes
        // zombies/girl.txt.
        if(rowItem.path.contains(context.getResources().getString(R.string.app_folder)))
            path =rowItem.getSource_path() ;
        else
            path = rowItem.path;
        String txtPath = path.substring(0, path.lastIndexOf(".")) + ".txt";
        Log.d("LoadMeshAsync", "path " +txtPath);
        try{
            if (txtPath == null) {
                throw new IllegalArgumentException("Model data name_no_ext not specified");
            }
            if(rowItem.path.contains(context.getResources().getString(R.string.app_folder)))
                isStream = new FileInputStream(new File(txtPath));
            else
                isStream = context.getAssets().open(txtPath);
        }catch (IOException e){
            // A text file that cannot be opened ends the task with null, and onPostExecute then
            // calls neither callback.
            Log.d("LoadMeshAsync", "catch" + e.getMessage());
            return null;
        }
        Log.d("LoadMeshAsync", "isEffect "+isEffect);
        Mask mask = loadModel(rowItem.name_no_ext, isStream, path);
        return mask ;
    }

    @Override
    protected void onPostExecute(Mask mask) {
        super.onPostExecute(mask);
        if(mask != null && !isEffect) {
            callback.onVerticesLoaded(mask);
        }else if(mask != null){
            callback.effectLoaded(mask, isGif);
            Log.d("LoadMeshAsync", "callback");
        }
    }

    public Mask loadModel(String name_no_ext, InputStream iStream, String mask_path) {
        // The reader wraps the given stream; readModel closes it after the last line is read.
        BufferedReader reader = new BufferedReader(new InputStreamReader(iStream)) ;
        return readModel(name_no_ext, reader, mask_path);
    }

    /**
     * Lines are trimmed and blank ones skipped; a line starting with a digit is a vertex
     * "index-x*y", and prefixes dimen, filter, blend, yes and no set size, filter type, blending
     * and the animated flag.
     */
    private Mask readModel(String name_no_ext, BufferedReader reader, String mask_path) {
        String line =null;
        Mask mask = null;
        try {
            mask = new Mask();
            mask.setMaskName(name_no_ext);
            mask.setCategorey(category);
            mask.setMaskPath(mask_path);
            ArrayList<Vertices> vertices = new ArrayList<Vertices>();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if(line.length() > 0) {
                    if (Character.isDigit(line.charAt(0))) {
                        Vertices vert = new Vertices();
                        StringTokenizer tk = new StringTokenizer(line, "-");
                        Integer.parseInt((String) tk.nextElement());
                        tk = new StringTokenizer((String) tk.nextElement(), "*");
                        float x = Float.parseFloat((String) tk.nextElement());
                        x = 1.0f * x / mask.getMaskWidth();
                        vert.setvX(x);
                        float y = Float.parseFloat((String) tk.nextElement());
                        y = 1.0f * y / mask.getMaskHeight();
                        vert.setvY(y);
                        vertices.add(vert);
                        Log.d("Token", "x:" + vert.getvX() + "   y:" + vert.getvY());
                    } else if (line.startsWith("dimen ")) {
                        StringTokenizer tk = new StringTokenizer(line, " ");
                        tk.nextElement();
                        tk = new StringTokenizer((String) tk.nextElement(), "*");
                        String width = (String) tk.nextElement();
                        if (width != null)
                            mask.setMaskWidth(Float.parseFloat(width));
                        String height = (String) tk.nextElement();
                        if (height != null)
                            mask.setMaskHeight(Float.parseFloat(height));
                        Log.d("Token", "mask w:" + mask.getMaskWidth() + "   h:" + mask.getMaskHeight());
                    } else if (line.startsWith("filter ")) {
                        StringTokenizer tk = new StringTokenizer(line, " ");
                        tk.nextElement();
                        String filter = (String) tk.nextElement();
                        Log.d("Token", "filter:" + filter);
                        // The name must match a FilterType constant exactly, or valueOf throws
                        // IllegalArgumentException.
                        mask.filterType = GPUImageFilterTools.FilterType.valueOf(filter);
                    } else if (line.startsWith("blend")) {
                        // The flag is static on Mesh and stays set until the next task's
                        // onPreExecute clears it.
                        Mesh.doBlending = true;
                    } else if (line.startsWith("yes")) {
                      isGif = true;

                    } else if (line.startsWith("no")) {
                        isGif = false;
                    }
                }

            }
            reader.close();
            // Effects return here with the raw dimen values and without a vertex list.
            if(isEffect) {

                mask.setMaskName(name_no_ext);
                mask.setMaskPath(mask_path);
                Log.d("LoadMeshAsync", "mask created");
                return mask;
            }
            // Masks are rescaled to unit height, so width becomes the aspect ratio, e.g. dimen
            // 400*600 gives width 0.667 and height 1.
            float newWidth = 1.0f*mask.getMaskWidth()/ mask.getMaskHeight();
            mask.setMaskWidth(newWidth);
            mask.setMaskHeight(1.0f);
            mask.setVertList(vertices);
        } catch (IOException e) {
            // After a read error the partly filled mask is still returned.
            e.printStackTrace();
        }
        return mask;
    }
}
