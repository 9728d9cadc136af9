/*
 * Plain data holder for one item: its path, its name with and without extension, a category,
 * download and server-origin flags, and optional filter, thumbnail size, coordinates file and
 * source path reached through accessors.
 */
package com.evvemex.zombie;

public class RowItem{
	public String path;
	public String name_no_ext;
    String name;
    public String category;
    public boolean isDownloaded = false;
    /**
     * Boxed Boolean that the constructor copies as given, so it can be null, unlike the primitive
     * isDownloaded.
     */
    public Boolean fromServer;
    boolean isGif = false;
    String filter;
    int thumb_width;
    int thumb_height;
    String coordinates_file;
    String source_path;


    /**
     * Category, filter, thumbnail size, coordinates file and source path stay null or 0 until a
     * setter or a direct field write fills them.
     */
    public RowItem(String path,  String name, String name_no_ext, Boolean fromServer) {
        this.path = path;

        this.name = name;
        this.name_no_ext = name_no_ext;
        this.fromServer = fromServer;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getThumb_width() {
        return thumb_width;
    }

    public void setThumb_width(int thumb_width) {
        this.thumb_width = thumb_width;
    }

    public int getThumb_height() {
        return thumb_height;
    }

    public void setThumb_height(int thumb_height) {
        this.thumb_height = thumb_height;
    }

    public String getCoordinates_file() {
        return coordinates_file;
    }

    public void setCoordinates_file(String coordinates_file) {
        this.coordinates_file = coordinates_file;
    }

    public String getSource_path() {
        return source_path;
    }

    public void setSource_path(String source_path) {
        this.source_path = source_path;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }
}
