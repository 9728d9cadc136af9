/*
 * Builds the GPUImage filters shown by the gallery's pictures and tunes them from a seek bar.
 * FilterType fixes the order of the pictures, and showDialog lists every type in that order.
 * createFilterForType turns one type into a new filter; where a filter needs a second picture, it
 * also makes a stripe, disc or lookup-table bitmap. FilterAdjuster then maps a 0–100 value onto
 * that filter's main setting. Each call to createFilterForType builds fresh objects, so every
 * filter and bitmap it returns belongs to that call alone.
 */
package com.evvemex.zombie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The GPUImage filters the app offers, by type.
 */
public class GPUImageFilterTools {

    /**
     * One type per picture of GalleryImageAdapter, in its order, so a picture's position is the
     * ordinal of the filter it shows. Mask files name these constants on their "filter" line.
     */
    public enum FilterType {
        /**
         * Positions follow declaration order, so inserting, removing or moving a constant shifts
         * the filter of every later picture. Each constant also needs its own case in
         * createFilterForType, or that method throws.
         */
        NORMAL, WHITE_BALANCE, SEPIA, GRAYSCALE, CONTRAST, BRIGHTNESS, SOFTLIGHT_YELLOW,
        SOFTLIGHT_BLUE, SOFTLIGHT_PINK, SHARPEN, SATURATION, LOOKUP_AMATORKA, RGB, VIGNETTE, HUE,
        SOFTLIGHT_GREEN, SOFTLIGHT_DOUBLE, SCREEN, MONOCHROME, OVERLAY_SKYBLUE, OVERLAY,
        OVERLAY_DARK, OVERLAY_LIGHT, MULTIPLY, SATURATION_BLEND, SATURATION_BLACK, LINEAR_LIGHT,
        LINEAR_DODGE_ORANGE, LINEAR_DODGE_GREEN, LINEAR_DODGE_PINK, HUE_PURPLE, HUE_COLORFUL,
        HUE_BLUE, HUE_GREEN, NEGATIVE, PIXELATION, GAMMA, EXPOSURE, HIGHLIGHT_SHADOW, DARKEN,
        COLOR_LIGHT, COLOR_BLACK, COLOR_GOLDEN, COLOR_DODGE_BRIGHT, COLOR_DODGE_CIRCLE,
        COLOR_DODGE, COLOR_BURN_LIGHT, COLOR, MULTIPLY_LIGHT, BLEND_COLOR_BURN, BLEND_DARKEN,
        BLEND_DISSOLVE, BLEND_OVERLAY, GAUSSIAN_BLUR, KUWAHARA, SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION, EMBOSS, POSTERIZE, BULGE_DISTORTION, GLASS_SPHERE, LAPLACIAN,
        FALSE_COLOR, COLOR_BALANCE, LEVELS, BILATERAL_BLUR
    }

    /**
     * A plain holder for an ordered list of types. showDialog fills it in enum order, so an index
     * into filters equals that type's ordinal.
     */
    public static class FilterList {
        public List<FilterType> filters = new LinkedList<FilterType>();
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * Returns every filter type in the gallery's order. The gallery's pictures are the choice
     * itself, so no dialog is shown and the listener is not called.
     */
    public static FilterList showDialog(final Context context,
                                        final OnGpuImageFilterChosenListener listener) {
        // values() returns the constants in declaration order, which keeps each list index equal
        // to its gallery position. A new list is made on every call, so one caller's changes never
        // reach another.
        FilterList filters = new FilterList();
        for (FilterType type : FilterType.values()) {
            filters.filters.add(type);
        }
        return filters;
    }

    /**
     * Blends take their second picture from colour stripes made here: one colour is a flat
     * tint, several are side-by-side bands.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        // Each type gets a fixed starting strength here, which FilterAdjuster may change later.
        // Single-input filters are built directly; two-input blends go through blend or get a
        // bitmap of their own. A null type throws NullPointerException at the switch.
        switch (type) {
            case NORMAL:
                // The base GPUImageFilter draws its input unchanged, so NORMAL shows the picture
                // as it is.
                return new GPUImageFilter();
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.2f);
            case SOFTLIGHT_YELLOW:
                // With a single colour, blend makes a 64x64 tile of that one colour, so the tint
                // is the same over the whole picture.
                return blend(new GPUImageSoftLightBlendFilter(), Color.YELLOW);
            case SOFTLIGHT_BLUE:
                return blend(new GPUImageSoftLightBlendFilter(), Color.BLUE);
            case SOFTLIGHT_PINK:
                return blend(new GPUImageSoftLightBlendFilter(), 0xFFFF69B4);
            case SHARPEN:
                return new GPUImageSharpenFilter(2.0f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.8f);
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                // The table is rebuilt at 512x512 on every call, and the filter holds the bitmap
                // as its second input.
                lookup.setBitmap(warmLookupTable());
                return lookup;
            case RGB:
                return new GPUImageRGBFilter(1.0f, 0.8f, 0.8f);
            case VIGNETTE:
                // The arguments are centre, colour, start and end: a black vignette centred on the
                // picture that begins at 0.3 and is full by 0.75. FilterAdjuster later moves only
                // the start.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case HUE:
                return new GPUImageHueFilter(90.0f);
            case SOFTLIGHT_GREEN:
                return blend(new GPUImageSoftLightBlendFilter(), Color.GREEN);
            case SOFTLIGHT_DOUBLE:
                // Two colours give two 32-pixel bands side by side, 64 pixels wide in all.
                return blend(new GPUImageSoftLightBlendFilter(), Color.MAGENTA, Color.CYAN);
            case SCREEN:
                return blend(new GPUImageScreenBlendFilter(), 0xFF404080);
            case MONOCHROME:
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case OVERLAY_SKYBLUE:
                return blend(new GPUImageOverlayBlendFilter(), 0xFF87CEEB);
            case OVERLAY:
                return blend(new GPUImageOverlayBlendFilter(), 0xFFB08060);
            case OVERLAY_DARK:
                return blend(new GPUImageOverlayBlendFilter(), 0xFF303030);
            case OVERLAY_LIGHT:
                return blend(new GPUImageOverlayBlendFilter(), 0xFFD0D0D0);
            case MULTIPLY:
                return blend(new GPUImageMultiplyBlendFilter(), 0xFFFFB080);
            case SATURATION_BLEND:
                return blend(new GPUImageSaturationBlendFilter(), Color.RED);
            case SATURATION_BLACK:
                return blend(new GPUImageSaturationBlendFilter(), Color.BLACK);
            case LINEAR_LIGHT:
                return blend(new GPUImageLinearBurnBlendFilter(), 0xFFF0E0C0);
            case LINEAR_DODGE_ORANGE:
                return blend(new GPUImageAddBlendFilter(), 0xFF603000);
            case LINEAR_DODGE_GREEN:
                return blend(new GPUImageAddBlendFilter(), 0xFF004010);
            case LINEAR_DODGE_PINK:
                return blend(new GPUImageAddBlendFilter(), 0xFF601030);
            case HUE_PURPLE:
                return blend(new GPUImageHueBlendFilter(), 0xFF800080);
            case HUE_COLORFUL:
                // Six colours give bands of 64 / 6 = 10 pixels, so this stripe bitmap is 60 pixels
                // wide, not 64.
                return blend(new GPUImageHueBlendFilter(), Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA);
            case HUE_BLUE:
                return blend(new GPUImageHueBlendFilter(), Color.BLUE);
            case HUE_GREEN:
                return blend(new GPUImageHueBlendFilter(), Color.GREEN);
            case NEGATIVE:
                return new GPUImageColorInvertFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case GAMMA:
                return new GPUImageGammaFilter(2.0f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.0f);
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case DARKEN:
                return blend(new GPUImageDarkenBlendFilter(), 0xFF808080);
            case COLOR_LIGHT:
                return blend(new GPUImageColorBlendFilter(), 0xFFFFE0B0);
            case COLOR_BLACK:
                return blend(new GPUImageColorBlendFilter(), Color.BLACK);
            case COLOR_GOLDEN:
                return blend(new GPUImageColorBlendFilter(), 0xFFFFD700);
            case COLOR_DODGE_BRIGHT:
                return blend(new GPUImageColorDodgeBlendFilter(), 0xFF909090);
            case COLOR_DODGE_CIRCLE:
                GPUImageColorDodgeBlendFilter circle = new GPUImageColorDodgeBlendFilter();
                // This filter blends with a disc rather than with stripes; see circle.
                circle.setBitmap(circle(0xFFA0A0A0));
                return circle;
            case COLOR_DODGE:
                return blend(new GPUImageColorDodgeBlendFilter(), 0xFF705030);
            case COLOR_BURN_LIGHT:
                return blend(new GPUImageColorBurnBlendFilter(), 0xFFF0F0E0);
            case COLOR:
                return blend(new GPUImageColorBlendFilter(), 0xFF2060FF);
            case MULTIPLY_LIGHT:
                return blend(new GPUImageMultiplyBlendFilter(), 0xFFF0E8FF);
            case BLEND_COLOR_BURN:
                return blend(new GPUImageColorBurnBlendFilter(), 0xFFC08040);
            case BLEND_DARKEN:
                return blend(new GPUImageDarkenBlendFilter(), 0xFF8060C0, 0xFFC06080);
            case BLEND_DISSOLVE:
                return blend(new GPUImageDissolveBlendFilter(), 0xFFFF8000);
            case BLEND_OVERLAY:
                return blend(new GPUImageOverlayBlendFilter(), 0xFF00A0A0, 0xFFA000A0);
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            case THREE_X_THREE_CONVOLUTION:
                // The kernel rows run from top to bottom. The left column is negative and the
                // right column positive, with the middle row doubled, so the output responds to
                // brightness changing from left to right.
                return new GPUImage3x3ConvolutionFilter(new float[]{-1.0f, 0.0f, 1.0f, -2.0f, 0.0f, 2.0f, -1.0f, 0.0f, 1.0f});
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case GLASS_SPHERE:
                return new GPUImageGlassSphereFilter();
            case LAPLACIAN:
                return new GPUImageLaplacianFilter();
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case COLOR_BALANCE:
                return new GPUImageColorBalanceFilter();
            case LEVELS:
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                // setMin(min, mid, max) applies one set of levels to all three channels: here 0,
                // 3.0 and 1. FilterAdjuster later replaces all three values and puts the middle
                // back to 1.0.
                levels.setMin(0.0f, 3.0f, 1.0f);
                return levels;
            case BILATERAL_BLUR:
                return new GPUImageBilateralBlurFilter();
            default:
                // Reached only by a constant with no case above; at present each constant of the
                // enum has a case.
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * Makes the second input of a two-input filter: a bitmap 64 pixels high, split into equal
     * vertical bands, one per colour, from left to right in argument order. It needs one to 64
     * colours. With none, the division by zero throws; with more than 64, band becomes 0 and
     * Bitmap.createBitmap rejects the zero width.
     */
    private static GPUImageFilter blend(GPUImageTwoInputFilter filter, int... colors) {
        // Integer division drops the remainder so that every band has the same width. With three
        // colours, band is 21 and the bitmap is 63 pixels wide.
        int band = 64 / colors.length;
        Bitmap bitmap = Bitmap.createBitmap(band * colors.length, 64, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < colors.length; i++) {
            // Band i covers columns i*band up to (i+1)*band - 1. With two colours, the first band
            // fills columns 0–31 and the second fills 32–63.
            for (int x = i * band; x < (i + 1) * band; x++) {
                for (int y = 0; y < 64; y++) {
                    bitmap.setPixel(x, y, colors[i]);
                }
            }
        }
        // The filter keeps this bitmap as its second picture. It is not recycled here, because the
        // filter still draws from it.
        filter.setBitmap(bitmap);
        return filter;
    }

    /** A disc of the colour in the middle of a black square. */
    private static Bitmap circle(int color) {
        // A 256x256 square with a disc of radius 100 at its centre leaves a black margin of 28
        // pixels on each side. The anti-aliased paint softens the rim of the disc.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(128, 128, 100, paint);
        return bitmap;
    }

    /**
     * The 512x512 colour table GPUImageLookupFilter reads: 8x8 tiles of 64x64, blue choosing the
     * tile, red across and green down it. Each entry is its colour warmed a little.
     */
    private static Bitmap warmLookupTable() {
        // Each int holds one ARGB pixel written by Color.rgb. The 64x64x64 = 262144 colour steps
        // each land on their own pixel, which exactly fills 512*512.
        int[] pixels = new int[512 * 512];
        for (int b = 0; b < 64; b++) {
            for (int g = 0; g < 64; g++) {
                for (int r = 0; r < 64; r++) {
                    // The tile column is b % 8 and the tile row is b / 8. For b = 9, r = 5 and g =
                    // 7, that gives x = 64 + 5 = 69 and y = 64 + 7 = 71.
                    int x = (b % 8) * 64 + r;
                    int y = (b / 8) * 64 + g;
                    // Each step is scaled to a byte by multiplying by 4. Red is raised by a tenth
                    // plus 10 and capped at 255: r = 63 gives 252 * 11 / 10 + 10 = 287, held at
                    // 255, and r = 0 gives 10. Green is left as it is, and blue drops to eight
                    // tenths, so b = 63 gives 201.
                    pixels[y * 512 + x] = Color.rgb(Math.min(255, r * 4 * 11 / 10 + 10),
                            g * 4, b * 4 * 8 / 10);
                }
            }
        }
        // Color.rgb sets alpha to 255, so every entry in the table is fully opaque.
        return Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888);
    }

    /**
     * Maps the seek bar's 0–100 onto the strength of the filters that have one; for the others
     * adjust does nothing. Subclasses are tested before the classes they extend.
     */
    public static class FilterAdjuster {
        /**
         * Fixed at construction, so each adjuster tunes exactly one filter object.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(final GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * The first class in the chain that matches wins. A filter made by blend reaches a branch
         * only through GPUImageMixBlendFilter, and only if its class extends that one. Posterize
         * and Kuwahara take whole numbers, so their value is rounded: 50 over 1..50 gives 25.5,
         * which becomes 26.
         */
        public void adjust(final int percentage) {
            // Each branch replaces the strength that createFilterForType set. CONTRAST starts at
            // 2.0; 100 over 0..2 gives 2.0 again, while 50 gives 1.0.
            if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageGammaFilter) {
                ((GPUImageGammaFilter) filter).setGamma(range(percentage, 0.0f, 3.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) filter).setIntensity(range(percentage, 0.0f, 4.0f));
            } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
                ((GPUImageSobelEdgeDetectionFilter) filter).setLineSize(range(percentage, 0.0f, 5.0f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
            } else if (filter instanceof GPUImagePosterizeFilter) {
                ((GPUImagePosterizeFilter) filter).setColorLevels(Math.round(range(percentage, 1, 50)));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percentage, -10.0f, 10.0f));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) filter).setShadows(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageMonochromeFilter) {
                ((GPUImageMonochromeFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageRGBFilter) {
                ((GPUImageRGBFilter) filter).setRed(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000.0f, 8000.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageMixBlendFilter) {
                ((GPUImageMixBlendFilter) filter).setMix(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageLookupFilter) {
                ((GPUImageLookupFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageKuwaharaFilter) {
                ((GPUImageKuwaharaFilter) filter).setRadius(Math.round(range(percentage, 1, 25)));
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                ((GPUImageBulgeDistortionFilter) filter).setRadius(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                ((GPUImageGlassSphereFilter) filter).setRadius(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                // One value moves the red and blue midtones in opposite directions and leaves
                // green alone. 75 gives 0.25, so the midtones become {0.25, 0, -0.25}; 50 gives 0
                // for both.
                float shift = range(percentage, -0.5f, 0.5f);
                ((GPUImageColorBalanceFilter) filter).setMidtones(new float[]{shift, 0.0f, -shift});
            } else if (filter instanceof GPUImageLevelsFilter) {
                ((GPUImageLevelsFilter) filter).setMin(range(percentage, 0.0f, 0.5f), 1.0f, 1.0f);
            } else if (filter instanceof GPUImageBilateralBlurFilter) {
                ((GPUImageBilateralBlurFilter) filter).setDistanceNormalizationFactor(range(percentage, 0.0f, 15.0f));
            }
        }

        /** 0 gives start and 100 gives end: 40 over -4..4 gives -0.8. */
        private float range(final int percentage, final float start, final float end) {
            // There is no clamping, so a value outside 0–100 runs past the ends: 120 over 0..2
            // gives 2.4.
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
