/*
 * Builds the launch Intent for JallaFenGalleryActivity, one extra at a time, and starts it for a
 * result. init binds a builder to the calling activity, and each setter stores one extra and
 * returns the same builder so calls can be chained. startForResult comes last: extras set after
 * the launch do not reach the started activity.
 */
package com.jallafen;

import android.app.Activity;
import android.content.Intent;

public class CGGallery {
    /**
     * The caller passes a request code to startForResult and must check for that same code in its
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 10101;

    /**
     * Each instance has its own, so its setters and startForResult use only its own options.
     */
    private Intent intent;

    Activity activity;

    private CGGallery(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, JallaFenGalleryActivity.class);
    }

    public static CGGallery init(Activity activity) {
        return new CGGallery(activity);
    }

    public CGGallery setTitle(String title) {
        intent.putExtra("title", title);
        return this;
    }

    public CGGallery setSearchInputTextHint(String inputHint) {
        intent.putExtra("hint", inputHint);
        return this;
    }

    public CGGallery setPath(String path) {
        intent.putExtra("path", path);
        return this;
    }

    public CGGallery enableCameraOption(boolean show) {
        intent.putExtra("showCamera", show);
        return this;
    }

    public CGGallery enableWebSearch(boolean show) {
        intent.putExtra("GoogleSearch", show);
        return this;
    }

    public CGGallery setDefaultPage(CGGalleryPage page) {
        // Stored as the ordinal: LOCAL is 0 and WEB_SEARCH is 1, matching the pager positions in
        // the activity. Reordering the enum changes which page opens.
        intent.putExtra("CURRENT_ITEM", page.ordinal());
        return this;
    }

    public void startForResult(int requestCode){
        activity.startActivityForResult(intent,requestCode);
    }

    public enum CGGalleryPage {
        LOCAL, WEB_SEARCH
    }
}
