/*
 * Extends ImageView with all four standard constructors, each of which stores the given context in
 * a field through init.
 */
package com.evvemex.zombie.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AddMaskImageView extends ImageView {
    Context context;
    public AddMaskImageView(Context context) {
        super(context);
        init(context);
    }

    public AddMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddMaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument ImageView constructor exists only from API 21, hence the TargetApi
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AddMaskImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        this.context = context;
    }
}
