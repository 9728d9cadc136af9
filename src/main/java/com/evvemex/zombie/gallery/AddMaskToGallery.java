/*
 * Lets the user pick a photo, finds faces in it and turns each face into a gallery mask. The
 * picker result decodes the photo into the static mBitmap and starts DetectFacesAsyncTask. When
 * landmarks come back, each face gets a thumbnail crop, a feathered cut-out PNG and a text file of
 * its outline coordinates, and a RowItem for it is added to the horizontal strip. Saving finishes
 * the activity and returns the thumbnail paths, joined by ':', as the result intent's data.
 * generateThumb and generateMask both read mBitmap, so it must be set before detection results
 * arrive.
 */
package com.evvemex.zombie.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.jallafen.CGGallery;
import com.evvemex.zombie.FaceSwapApplication;
import com.evvemex.zombie.Mask;
import com.evvemex.zombie.R;
import com.evvemex.zombie.RowItem;
import com.evvemex.zombie.Vertices;
import com.tzutalin.dlib.Constants;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class AddMaskToGallery extends Activity implements MImageDetectListener {

    AddMaskImageView imgView;

    /**
     * Static and shared: it is set from the picker result, read while thumbnails and masks are
     * made, and recycled and nulled in onDestroy.
     */
    public static Bitmap mBitmap;

    int screenWidth,screenHeight;

    FaceDet mFaceDet;
    AddMaskHorizontalAdapter horizontalAdapter;
    RecyclerView horizontal_recycler_view;
    String app_path;
    File thumbfile;
    ProgressBar circular_progress;
    ArrayList<RowItem> itemlist= new ArrayList<>();
    /**
     * Built up by saveFaces; each saved thumbnail path is followed by ':'.
     */
    String itemsAdded = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_mask_to_gallery);
        // Opens the picker straight away.
        CGGallery.init(this)
                .setTitle("Get Faces")
                .enableCameraOption(true)
                .enableWebSearch(true)
                .setDefaultPage(CGGallery.CGGalleryPage.LOCAL)
                .startForResult(GalleryImageFDActivity.FETCH_FROM_GALLERY);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Reuses the detector held by the application and creates one from the face shape model
        // only when none is held there.
        mFaceDet = ((FaceSwapApplication) getApplication()).getFaceDetector();
        if (mFaceDet == null) {
            mFaceDet = new FaceDet(Constants.getFaceShapeModelPath(this));
        }

        imgView = findViewById(R.id.imgView);

        findViewById(R.id.gallery).setOnClickListener(clickListener);
        circular_progress = findViewById(R.id.progress);
        findViewById(R.id.add).setOnClickListener(clickListener);
        horizontal_recycler_view = findViewById(R.id.my_recycler_view);
        horizontalAdapter = new AddMaskHorizontalAdapter(itemlist,this,screenWidth);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // With a reversed horizontal layout, items are placed starting from the right edge, and
        // scrollToPosition(size-1) brings the newest face into view.
        horizontalLayoutManager.setReverseLayout(true);
        horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);
        horizontal_recycler_view.setAdapter(horizontalAdapter);
        app_path = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_folder);
        // Thumbnails go into .gallery/thumb, while the cut-out PNGs and coordinate text files go
        // one level up, in .gallery itself.
        thumbfile = new File(app_path+"/"+".gallery"+"/"+"thumb");
        if (!thumbfile.exists()) {
            thumbfile.mkdirs();
        }

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){

                case R.id.gallery:
                    CGGallery.init(AddMaskToGallery.this)
                            .setTitle("Get Faces")
                            .enableCameraOption(true)
                            .enableWebSearch(true)
                            .setDefaultPage(CGGallery.CGGalleryPage.LOCAL)
                            .startForResult(GalleryImageFDActivity.FETCH_FROM_GALLERY);
                    break;
                case R.id.add:

                    saveFaces();

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The spinner is hidden on every result, including a cancel, and shown again only when
        // detection starts.
        circular_progress.setVisibility(View.GONE);
        if (resultCode == Activity.RESULT_OK && data != null){
            switch (requestCode){

                case GalleryImageFDActivity.FETCH_FROM_GALLERY:

                    String[] imageUris = data.getStringArrayExtra("data");
                    boolean[] isUriBool = data.getBooleanArrayExtra("idValue");

                    // Only the first picked image is used; its flag says whether the string is a
                    // URI to parse or a plain file path.
                    Uri imageUri = isUriBool[0] ? Uri.parse(imageUris[0]) : Uri.fromFile(new File(imageUris[0]));

                    Log.d("Tag", "uri"+imageUri);

                    mBitmap = GalleryBitmapUtils.getPhoto(this,imageUri,screenWidth);
                    if (mBitmap != null) {
                        // The image view's height is scaled to fill the screen width: with a 1080
                        // px screen and a 540x720 bitmap, scaleW is 2 and the height becomes 1440.
                        float scaleW = 1.0f*screenWidth / mBitmap.getWidth();
                        imgView.getLayoutParams().height = (int)(mBitmap.getHeight()*scaleW);
                        new DetectFacesAsyncTask(mFaceDet,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mBitmap);
                        circular_progress.setVisibility(View.VISIBLE);
                    }


                    break;
            }
        }
        // Because mBitmap is static and is not cleared here, cancelling the picker finishes the
        // activity only when no photo has been loaded yet.
        if(mBitmap==null){
            finish();
            return;
        }
        imgView.setImageBitmap(mBitmap);

    }

    @Override
    public void onLandMarkDetected(ArrayList<ImgFace> detectedFaces) {

        if(!thumbfile.exists()){
            thumbfile.mkdirs();
        }
        // When no face has landmarks, the spinner is hidden and no row is added.
        if(detectedFaces.size()==0){
            circular_progress.setVisibility(View.GONE);
            return;
        }

        for(ImgFace detectedFace:detectedFaces){

            // The current millisecond time is the shared base name for the thumbnail, the cut-out
            // PNG and the .txt file of this face.
            String filename = System.currentTimeMillis()+".png";

            generateThumb(detectedFace,filename);

            generateMask(detectedFace,filename);
            // imgfile points into .gallery and mask_file into .gallery/thumb, so the row's path is
            // the thumbnail and its source path is the cut-out next to the coordinate file.
            File imgfile = new File(thumbfile.getParentFile(),filename);
            File mask_file = new File(thumbfile,filename);
            RowItem item = new RowItem(mask_file.getAbsolutePath()
                    , mask_file.getName()
                    ,filename.substring(0,filename.lastIndexOf("."))
                    ,true);
            item.setSource_path(imgfile.getParent()+"/"+mask_file.getName());
            item.setCoordinates_file(imgfile.getParent()+"/"+item.name_no_ext+".txt");
            item.setFilter("normal");
            // These flags make the adapter load the row from its local file, and make a tap on the
            // face swap's row go straight to LoadMeshAsync without a download.
            item.fromServer = true;
            item.isDownloaded = true;
            item.category = "Gallery";
            itemlist.add(item);
            horizontalAdapter.notifyDataSetChanged();
            horizontal_recycler_view.scrollToPosition(itemlist.size()-1);
            circular_progress.setVisibility(View.GONE);


        }

    }
    void generateThumb(ImgFace detectedFace, String filename){



        // The bounding box must lie inside mBitmap, because Bitmap.createBitmap throws when the
        // crop region goes outside the source.
        VisionDetRet bb = detectedFace.getBoundingBox();
        int left = bb.getLeft();
        int top = bb.getTop();
        int right = bb.getRight();
        int bottom = bb.getBottom();
        Bitmap bitmap = Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
        File file = new File(thumbfile.getAbsolutePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        // try-with-resources closes the stream, and the finally block recycles the crop whether or
        // not the write failed.
        try (FileOutputStream out = new FileOutputStream(new File(file,filename))) {
            bitmap.compress(Bitmap.CompressFormat.PNG,100,out);


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Builds the face outline and its vertices. Every landmark becomes a vertex normalised by the
     * bitmap size, but only landmarks 0 to 16 shape the path. Brow landmarks 26 down to 17 are
     * then added as ten more vertices and path points, each taken with its own x and the bounding
     * box top as y and rotated about landmark 28. So the vertex list holds every landmark followed
     * by ten lifted brow points.
     */
    public Mask generateMask(ImgFace detectedFace, String filename){



        Mask mask = new Mask();
        mask.setMaskWidth(mBitmap.getWidth());
        mask.setMaskHeight(mBitmap.getHeight());


        ArrayList<Vertices> vertexList = new ArrayList<>();

        ArrayList<Point> landmarks =  detectedFace.getLandmarks();
        int index = -1;
        // x0 and y0 hold the previous point; each quadTo uses that point as the control and ends
        // at the midpoint to the next point, which smooths the jaw curve.
        float x0=0,y0=0;
        Path path =new Path();
        for(Point point:landmarks){
            index++;
            Vertices vertex = new Vertices();
            vertex.setvX(1f*point.x/mask.getMaskWidth());
            vertex.setvY(1f*point.y/mask.getMaskHeight());
            vertexList.add(vertex);
            if(index==0){
                path.moveTo(point.x,point.y);
                path.lineTo(point.x,point.y);
                x0 = point.x;
                y0 = point.y;
            }else if(index<=16){                                  //for 0 to 16
                path.quadTo(x0,y0,(point.x + x0)/2,(point.y + y0)/2);
                x0 = point.x;
                y0 = point.y;
            }
        }
        int top =detectedFace.getBoundingBox().getTop();
        // Walking from 26 down to 17 continues the outline from the jaw's end back across the
        // brows toward its start.
        for(int i=26;i>=17;i--){
            Point point = landmarks.get(i);
            float x = rotated(point.x,top,true,landmarks);
            float y =rotated(point.x,top,false,landmarks);

            path.quadTo(x0,y0,(x + x0)/2,(y + y0)/2);
            Vertices vertex = new Vertices();
            vertex.setvX(1f*x/mask.getMaskWidth());
            vertex.setvY(1f*y/mask.getMaskHeight());
            vertexList.add(vertex);
            x0 = x;
            y0 = y;
        }
        // cropImage closes the path, joining the last brow point to the jaw start.
        Bitmap copyOfBmp = cropImage(mBitmap,path,landmarks);
        mask.setVertList(vertexList);
        // The coordinates are written before the size is normalised, so the file holds pixel
        // values; afterwards width becomes the aspect ratio, for example 720x960 gives 0.75 by 1.
        writeVerticesToFile(mask,filename);
        mask.setMaskWidth(1f*mask.getMaskWidth()/mask.getMaskHeight());
        mask.setMaskHeight(1f);
        mask.setMaskBmp(copyOfBmp);
        new DelaunayTriangulator(mask);




        if(!thumbfile.exists()){
            thumbfile.mkdirs();
        }

        // The cut-out is saved under the same file name as the thumbnail, but in the parent
        // folder.
        try (FileOutputStream out = new FileOutputStream(new File(thumbfile.getParentFile(),filename))) {
            copyOfBmp.compress(Bitmap.CompressFormat.PNG,100,out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return  mask;
    }

    /**
     * Rotates (x, y) about landmark 28 by the angle of the line from landmark 39 to landmark 42,
     * so the landmark list needs at least 43 points. The angle is taken in degrees and turned back
     * into radians for cos and sin. When landmarks 39 and 42 are level, the angle is 0 and the
     * input comes back unchanged.
     */
    public float rotated(float x, float y, boolean typeX,ArrayList<Point> landmarks) {
        double angle = Math.toDegrees(Math.atan2(landmarks.get(42).y - landmarks.get(39).y, landmarks.get(42).x - landmarks.get(39).x));
        double rotated;

        if (typeX) {
            rotated = landmarks.get(28).x + (Math.cos(Math.PI * (angle) / 180) * (x - landmarks.get(28).x)) - (Math.sin(Math.PI * (angle) / 180) * (y - landmarks.get(28).y));
        } else {
            rotated = landmarks.get(28).y + (Math.sin(Math.PI * (angle) / 180) * (x - landmarks.get(28).x)) + (Math.cos(Math.PI * (angle) / 180) * (y - landmarks.get(28).y));
        }
        Log.d("rotated", "x:" + x +"  y:"+y+"  angle:"+angle+"   rotated:"+rotated);

        return (float) rotated;
    }

    private void writeVerticesToFile(Mask mask, String filename){
        // The text file takes the image's name with .txt in place of its extension, for example
        // 123.png gives 123.txt.
        File coordinates_file = new File(thumbfile.getParentFile(),filename.substring(0,filename.lastIndexOf("."))+".txt");
        try {
            if(!coordinates_file.exists()){
                coordinates_file.createNewFile();
            }
            FileWriter fwrt = new FileWriter(coordinates_file);
            BufferedWriter bw = new BufferedWriter(fwrt);
            ArrayList<Vertices> vertList = mask.getVertList();
            // The first line is "dimen W*H", and each later line is "i-x*y", with x and y scaled
            // back to pixels by multiplying by the width and height. Every line ends in "\n\r".
            String dimen_string = "dimen "+mask.getMaskWidth()+"*"+mask.getMaskHeight();
            bw.write(dimen_string);
            bw.append("\n\r");
            bw.flush();

            for(int i=0;i<vertList.size();i++){


                String vertice_string = i+"-"+(vertList.get(i).getvX()*mask.getMaskWidth()+
                        "*"+vertList.get(i).getvY()*mask.getMaskHeight());
                bw.write(vertice_string);
                bw.append("\n\r");
                bw.flush();
            }
            bw.close();
        }catch(IOException e){
            e.printStackTrace();
        }





    }


    /**
     * The feathered cut-out is made in two passes. On the mask canvas, the closed path is filled,
     * then the photo is drawn over it with SRC_IN and a blur, so only pixels inside the outline
     * stay. On the result canvas, a blurred 10 px stroke of the outline is drawn first, then the
     * mask is drawn with SRC_OUT. SRC_OUT keeps the mask only where the stroke left the canvas
     * clear, so the face's edge fades out.
     */
    Bitmap cropImage(Bitmap bitmap, Path path, ArrayList<Point> landmarks){
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resultBitmap);
        Canvas maskCanvas=new Canvas(mask);
        BlurMaskFilter    blurMaskFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        path.close();
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setDither(true);

        paint.setStrokeWidth(10);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setMaskFilter(blurMaskFilter);

        mCanvas.drawPath(path,paint);

        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.BLACK);
        maskCanvas.drawPath(path,fillPaint);

        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint.setMaskFilter(blurMaskFilter);
        maskCanvas.drawBitmap(bitmap,0, 0, mPaint);

        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setMaskFilter(blurMaskFilter);


        mCanvas.drawBitmap(mask,0, 0, mPaint);

        return resultBitmap;
    }

    @Override
    public void onBackPressed(){
        showAlertDialog();
    }

    @Override
    protected void onDestroy() {
        if(mBitmap!=null){
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }

    void showAlertDialog(){
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Do you really want to exit, all faces will be lost? ")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AddMaskToGallery.this.finish();
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("Save and Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        saveFaces();
                    }
                })
                .show();
    }

    /**
     * Joins each row's thumbnail path, each followed by ':', for example "a.png:b.png:". The
     * string is set as the data of the launching intent, which is returned with RESULT_OK before
     * the activity finishes.
     */
    void saveFaces(){
        for (RowItem rowItem : itemlist) {
            itemsAdded = itemsAdded+rowItem.path+":";
        }
        Intent intent = getIntent();
        intent.setData(Uri.parse(itemsAdded));
        setResult(RESULT_OK,intent);
        finish();
    }
}
