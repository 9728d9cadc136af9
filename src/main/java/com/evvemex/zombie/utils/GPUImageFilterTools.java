package com.evvemex.zombie.utils;

/**
 * The GPUImage filters the app offers, by type.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NORMAL
    }
}
