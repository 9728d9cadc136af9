/*
 * Home menu screen. On creation it records the display size and makes sure the hidden thumbnail
 * folder exists under the app folder on external storage. It then asks for any runtime permissions
 * still missing, sets up the privacy link and a native ad, and shows whichever inherited
 * interstitial is already loaded. Taps open the gallery picker activity, the live camera activity
 * or the moreapp ad. A REQUEST_GALLERY result becomes a bitmap handed to VideoPlayerActivity
 * through its static savedBmp field before that screen starts.
 */
package com.evvemex.zombie;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallafen.AlbumLoader;
import com.evvemex.zombie.gallery.GalleryBitmapUtils;
import com.evvemex.zombie.gallery.GalleryImageFDActivity;
import com.evvemex.zombie.video.VideoPlayerActivity;
import com.wrapper.Promo;
import com.wrapper.PromoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OptScreenActivity extends PromoActivity {
    int imgW = 200;
    int imgH = 90;
    /**
     * Request code that onActivityResult must match before it reads the picked paths.
     */
    static final int REQUEST_GALLERY = 101;
    /**
     * Width in pixels captured in onCreate and passed to GalleryBitmapUtils.getPhoto in
     * onActivityResult; onCreate always runs before a result arrives, so it is set by then.
     */
    int screenWidth;
    int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opt_screen);
        // Display.getSize gives the area available to the app, which can leave out system
        // decorations, so it may be smaller than the physical resolution.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        findViewById(R.id.auto_img).setOnClickListener(clickListener);
        findViewById(R.id.cam_img).setOnClickListener(clickListener);
        findViewById(R.id.moreapps).setOnClickListener(clickListener);

        String filePath = Environment.getExternalStorageDirectory()+ "/" + getResources().getString(R.string.app_folder);
        File f = new File(filePath + "/.gallery/thumb");
        // mkdirs creates .gallery/thumb and any missing parents; it returns false without throwing
        // when the folder already exists or cannot be made.
        f.mkdirs();
        // Asks only for the entries of permissions not yet granted; the answer arrives in
        // onRequestPermissionsResult.
        requestMultiplePermissions();

        TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml with a flags argument exists only from API 24, so older versions use the
        // one-argument form; LinkMovementMethod is what makes the anchor respond to taps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            privacyPolicy.setText(Html.fromHtml("<i><a href='http://www.privacy.example/privacypolicy/index.html'> Privacy Policy </a></i>",Html.FROM_HTML_MODE_COMPACT));
        } else {
            privacyPolicy.setClickable(true);
            privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            privacyPolicy.setText(Html.fromHtml("<i><a href='http://www.privacy.example/privacypolicy/index.html'> Privacy Policy </a></i>"));
        }

        // nativeAdContainer is an inherited field and is assigned here before
        // createAndLoadFBCustomNativeAd(true) runs.
        nativeAdContainer = (RelativeLayout) findViewById(R.id.adContainer);
        createAndLoadFBCustomNativeAd(true);

        loadMoreapp();

        // Shows at most one interstitial, preferring fbInterstitialAd over interstitial; the shown
        // one is reloaded for later and fbInterstitialShown is set, while if neither is ready,
        // listeners are set on both instead.
        if (Promo.fbInterstitialAd != null && Promo.fbInterstitialAd.isAdLoaded())
        {
            Promo.fbInterstitialAd.show();
            loadFBInterstitialAd();
            fbInterstitialShown = true;
        }
        else if (Promo.interstitial !=null && Promo.interstitial.isLoaded())
        {
            Promo.interstitial.show();
            loadAdmobInterstitial();
            fbInterstitialShown = true;
        }
        else
        {
            setFBIntersttialListener();
            setAdmobInterstitialListener();
        }
    }

    /**
     * One listener shared by the three views registered in onCreate, choosing the action by view
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.auto_img:
                    startActivity(new Intent(OptScreenActivity.this, GalleryImageFDActivity.class));
                    break;

                case R.id.cam_img:
                    // Zero cameras means the live camera screen is not opened and a toast is shown
                    // instead.
                    if (Camera.getNumberOfCameras() > 0)
                    {
                        startActivity(new Intent(OptScreenActivity.this, LiveCameraActivity.class));
                    }
                    else
                    {
                        Toast.makeText(OptScreenActivity.this, "Your device is not compatible with this app.", Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.moreapps:
                    // Prefers the moreapp ad, which is not reloaded after showing; the
                    // interstitial fallback reloads and sets fbInterstitialShown the same way
                    // onCreate does.
                    if (Promo.moreapp != null && Promo.moreapp.isAdLoaded())
                    {
                        Promo.moreapp.show();
                    }
                    else if (Promo.interstitial !=null && Promo.interstitial.isLoaded())
                    {
                        Promo.interstitial.show();
                        loadAdmobInterstitial();
                        fbInterstitialShown = true;
                    }
                    else
                    {
                        setFBIntersttialListener();
                        setAdmobInterstitialListener();
                    }
                    break;
            }
        }
    };

    /**
     * Ties the requestPermissions call in requestMultiplePermissions to the matching case in
     * onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSION_REQUEST = 43;

    private void requestMultiplePermissions() {
        // Below API 23 permissions are granted at install time, so nothing is requested; an empty
        // remaining list also sends no request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> remainingPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    remainingPermissions.add(permission);
                }
            }
            if (remainingPermissions.size() > 0) {
                requestPermissions(remainingPermissions.toArray(new String[remainingPermissions.size()]), MULTIPLE_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Returns true only when every entry of permissions is granted, stopping at the first that is
     * not.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean arePermissionsEnabled() {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Permissions checked, in this order, by requestMultiplePermissions and arePermissionsEnabled.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MULTIPLE_PERMISSION_REQUEST: {
                // Handles only the first denied result and then returns; if all are granted,
                // nothing happens here. For example, with storage granted and camera denied, the
                // album loads, a rationale dialog may show for the camera, and the loop stops.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                AlbumLoader.getInstance(OptScreenActivity.this).load();
                            }
                            // shouldShowRequestPermissionRationale is false once the user has
                            // blocked further prompts, so then no dialog appears; Allow re-asks
                            // for every permission still missing.
                            if (shouldShowRequestPermissionRationale(permissions[i])) {
                                new AlertDialog.Builder(OptScreenActivity.this)
                                        .setMessage("Please Grant WRITE_EXTERNAL_STORAGE permission to use all features of the app")
                                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestMultiplePermissions();
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful REQUEST_GALLERY result with an intent is handled; it reads the
        // parallel arrays data (paths) and idValue (flags) and uses only index 0.
        if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY && data != null)
        {
            String[] paths = data.getStringArrayExtra("data");
            boolean[] idValue = data.getBooleanArrayExtra("idValue");

            // A true flag means paths[0] is already a URI string to parse; false means it is a
            // file path wrapped with Uri.fromFile.
            Uri pathUri =idValue[0] ?Uri.parse(paths[0]):Uri.fromFile(new File(paths[0]));

            // The bitmap travels through the static savedBmp field, not the intent, so it must be
            // set before startActivity.
            VideoPlayerActivity.savedBmp = GalleryBitmapUtils.getPhoto(OptScreenActivity.this,  pathUri, screenWidth);
            startActivity(new Intent(OptScreenActivity.this, VideoPlayerActivity.class));
        }
    }
}
