/*
 * Backs an AdapterView with a fixed list of effect preview drawables, showing one plain ImageView
 * per position. Positions map straight onto mImageIds, so getItem and getItemId both hand back the
 * position and callers look up the drawable through that index.
 */
package com.evvemex.zombie;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GalleryImageAdapter extends BaseAdapter {
    /**
     * Used only to construct the ImageViews in getView.
     */
    private Context mContext;

    public GalleryImageAdapter(Context c) {
        mContext = c;
    }

    /**
     * Order matters: an item's position is its index here, so inserting or reordering entries
     * changes which drawable each later position shows and which position any listener receives
     * for it.
     */
    public Integer[] mImageIds = {
            R.drawable.sample,
            R.drawable.effect_white_balance,
            R.drawable.effect_sepia,
            R.drawable.effect_grayscale,
            R.drawable.effect_contrast,
            R.drawable.effect_brightness,
            R.drawable.effect_softlight_yellow,
            R.drawable.effect_softlight_blue,
            R.drawable.effect_softlight_pink,
            R.drawable.effect_sharpen,
            R.drawable.effect_saturatiom,
            R.drawable.effect_lookup_amatorka,
            R.drawable.effect_rgb,
            R.drawable.effect_vignette,
            R.drawable.effect_hue,
            R.drawable.effect_softlight_green,
            R.drawable.effect_softlight_double,
            R.drawable.effect_screen_2,
            R.drawable.effect_monochrome,
            R.drawable.effect_overlay_skyblue,
            R.drawable.effect_overlay_filter,
            R.drawable.effect_overlay_darkfilter,
            R.drawable.effect_overlay_lightfilter,
            R.drawable.effect_multiply,
            R.drawable.effect_saturation,
            R.drawable.effect_saturation_black,
            R.drawable.effect_linear_light,
            R.drawable.effect_lineardoge_orange,
            R.drawable.effect_lineardoge_green,
            R.drawable.effect_lineardodge_pink,
            R.drawable.effect_hue_purple,
            R.drawable.effect_hue_colorful,
            R.drawable.effect_hue_blue,
            R.drawable.effect_hue_green,
            R.drawable.effect_negative,
            R.drawable.effect_pixelete,
            R.drawable.effect_gamma,
            R.drawable.effect_exposure,
            R.drawable.effect_high_light_shadow,
            R.drawable.effect_darken,
            R.drawable.effect_color_light,
            R.drawable.effect_color_black,
            R.drawable.effect_color_golden,
            R.drawable.effect_colordodge_bright,
            R.drawable.effect_colordoge_circle,
            R.drawable.effect_colordodge,
            R.drawable.effect_colorburn_light,
            R.drawable.effect_color,
            R.drawable.effect_multiply_light,
            R.drawable.effect_blend_colorburn,
            R.drawable.effect_blend_darken,
            R.drawable.effect_blend_dissolve,
            R.drawable.effect_blend_overlay,
            R.drawable.effect_gaussian_blur,
            R.drawable.effect_kuwahara,
            R.drawable.effect_sobel_edge_detection,
            R.drawable.effect_three_x_three_convolution,
            R.drawable.effect_emboss,
            R.drawable.effect_posterize,
            R.drawable.effect_bulge_distortion,
            R.drawable.effect_glass_sphere,
            R.drawable.effect_laplacian,
            R.drawable.effect_false_color,
            R.drawable.effect_color_balnce,
            R.drawable.effect_levels_filter,
            R.drawable.effet_bilateral_blur,
    };

    /**
     * The count is the array length, so the adapter shows exactly the drawables listed above, one
     * per position.
     */
    public int getCount() {
        return mImageIds.length;
    }

    /**
     * Returns the position boxed as an Integer, not the drawable id; a caller wanting the resource
     * reads mImageIds at that index.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids equal positions, so an id can index mImageIds directly.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new ImageView on every call without using convertView, so no view is reused; it
     * sets only the drawable, with no layout params or scaling.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(mImageIds[position]);
        return imageView;
    }
}
