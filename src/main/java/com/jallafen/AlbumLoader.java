package com.jallafen;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the device's images from MediaStore and groups them by folder into albums. One loader
 * serves the whole process; each load reads MediaStore again.
 */
public class AlbumLoader {

	private static AlbumLoader instance;
	Context context;

	private AlbumLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AlbumLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AlbumLoader(context);
		}
		return instance;
	}

	/**
	 * Albums in the order of their newest image; the first image of each album is its cover. No
	 * MediaStore answer gives an empty list.
	 */
	public ArrayList<ImageAlbum> load() {
		LinkedHashMap<String, ImageAlbum> albums = new LinkedHashMap<String, ImageAlbum>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataColumn);
				if (path == null)
					continue;
				File folder = new File(path).getParentFile();
				String key = folder == null ? "" : folder.getPath();
				ImageAlbum album = albums.get(key);
				if (album == null) {
					album = new ImageAlbum(folder == null ? "" : folder.getName(), path);
					albums.put(key, album);
				}
				album.getImageAlbumArrayList().add(new ImageAlbum(album.getAlbumName(), path));
			}
			cursor.close();
		}
		return new ArrayList<ImageAlbum>(albums.values());
	}
}
