/*
 * Runs the Local tab as a two-level grid on one GridView: an album level backed by the albums
 * list, and an image level backed by the open album's image list. The images field tells which
 * level is showing. Albums are read by an AsyncTask through the AlbumLoader singleton and copied
 * into the same list object the album adapter holds, so a notify refreshes the grid in place. A
 * tap on an album swaps in a new adapter for its images, and a tap on an image marks its cell and
 * passes the path to the activity. Back goes from images to albums, then closes the activity.
 */
package com.jallafen;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The Local tab: the device's albums in a grid; a tap on an album shows its images, a tap on an
 * image hands its path to the activity.
 */
public class GalleryFragment extends Fragment {

	GridView gridView;
	AlbumListAdapter adapter;
	ArrayList<ImageAlbum> albums = new ArrayList<ImageAlbum>();
	/**
	 * The images of the album that is open, or null while the albums are shown.
	 */
	ArrayList<ImageAlbum> images;
	AlbumLoader albumLoader;

	public static GalleryFragment newInstance(String text) {
		GalleryFragment fragment = new GalleryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jallafen_gallery_fragment, container, false);
		gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(itemClickListener);
		// The grid shows the still empty albums list until the load started below finishes.
		showAlbums();
		albumLoader = AlbumLoader.getInstance(getActivity());
		new LoadAlbums().execute();
		return view;
	}

	void showAlbums() {
		images = null;
		adapter = new AlbumListAdapter(getActivity(), null, false, albums, this);
		gridView.setAdapter(adapter);
	}

	void showImages(ImageAlbum album) {
		images = album.getImageAlbumArrayList();
		adapter = new AlbumListAdapter(getActivity(), null, true, images, this);
		// One flag per image, all false at first; the click listener sets the tapped index, so the
		// array must be as long as the images list.
		adapter.state = new boolean[images.size()];
		gridView.setAdapter(adapter);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (images == null) {
				showImages(albums.get(position));
			} else {
				// Marks the cell as picked, then redraws so the adapter can show the mark before
				// the path goes to the activity.
				adapter.state[position] = true;
				adapter.notifyDataSetChanged();
				((JallaFenGalleryActivity) getActivity()).addImage(images.get(position).getPath(), false);
			}
		}
	};

	public void onBackPressed() {
		if (images != null) {
			showAlbums();
		} else {
			getActivity().finish();
		}
	}

	class LoadAlbums extends AsyncTask<Void, Void, ArrayList<ImageAlbum>> {

		@Override
		protected ArrayList<ImageAlbum> doInBackground(Void... params) {
			return albumLoader.load();
		}

		@Override
		protected void onPostExecute(ArrayList<ImageAlbum> result) {
			albums.clear();
			albums.addAll(result);
			// While an album is open, the album adapter is not on the grid; the refreshed list is
			// shown the next time showAlbums builds an adapter over it.
			if (images == null && gridView != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
