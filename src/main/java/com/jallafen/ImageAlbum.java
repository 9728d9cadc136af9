package com.jallafen;

import java.util.ArrayList;

/**
 * One album (a folder of images: its name, its cover path and its images) or one image of an
 * album (name and path only, no image list).
 */
public class ImageAlbum {

	String albumName;
	String path;
	ArrayList<ImageAlbum> imageAlbumArrayList = new ArrayList<ImageAlbum>();

	public ImageAlbum(String albumName, String path) {
		this.albumName = albumName;
		this.path = path;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getPath() {
		return path;
	}

	public ArrayList<ImageAlbum> getImageAlbumArrayList() {
		return imageAlbumArrayList;
	}
}
