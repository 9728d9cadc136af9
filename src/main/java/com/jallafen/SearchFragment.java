/*
 * Runs a web image search in three steps. The search button builds a GET URL from image_search_url
 * with the typed words URL-encoded into q. SearchImages fetches that URL off the main thread and
 * parses the body as a JSON array of image URLs, then replaces results and rebuilds the grid. A
 * tap starts DownloadImage, which streams that URL into the search subfolder of the app folder on
 * external storage and passes the saved file's path to the activity, or shows a toast on failure.
 * Both tasks share open and copy.
 */
package com.jallafen;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The "Web Image Search" tab: asks the image search (string image_search_url) for the words typed,
 * shows the image URLs it answers in a grid, and on a tap downloads that image into the app folder
 * and hands the file's path to the activity.
 */
public class SearchFragment extends Fragment {

	EditText searchText;
	GridView gridView;
	ArrayList<ImageAlbum> results = new ArrayList<ImageAlbum>();
	AlbumListAdapter adapter;
	/**
	 * Set in onCreateView; each download calls mkdirs on it, which does nothing when the folder
	 * already exists.
	 */
	File downloadFolder;

	public static SearchFragment newInstance(String text) {
		SearchFragment fragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jallafen_search_fragment, container, false);
		searchText = (EditText) view.findViewById(R.id.search_text);
		// The hint is the "hint" extra of the intent that launched the activity; without that
		// extra setHint receives null.
		searchText.setHint(getActivity().getIntent().getStringExtra("hint"));
		gridView = (GridView) view.findViewById(R.id.search_grid);
		showResults();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				new DownloadImage().execute(results.get(position).getPath());
			}
		});
		view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Example: typing "red car" gives the configured URL followed by ?q=red+car,
					// since URLEncoder turns spaces into plus signs. The catch handles
					// UnsupportedEncodingException, which encode declares and which is a subclass
					// of IOException.
					new SearchImages().execute(getString(R.string.image_search_url) + "?q="
							+ URLEncoder.encode(searchText.getText().toString(), "UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		downloadFolder = new File(Environment.getExternalStorageDirectory(),
				getString(R.string.app_folder) + "/search");
		return view;
	}

	void showResults() {
		adapter = new AlbumListAdapter(getActivity(), null, true, results, null);
		// A fresh state array as long as the current results, all false; this fragment's click
		// listener never sets an entry.
		adapter.state = new boolean[results.size()];
		gridView.setAdapter(adapter);
	}

	public void onBackPressed() {
		getActivity().finish();
	}

	/**
	 * Hands back the response body stream; HttpURLConnection.getInputStream throws an IOException
	 * for error status codes, which each task's catch turns into null.
	 */
	static InputStream open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		return connection.getInputStream();
	}

	/**
	 * Copies in 8 KB blocks until read reports no more bytes, then closes both streams, so every
	 * caller passes freshly opened streams.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		in.close();
		out.close();
	}

	class SearchImages extends AsyncTask<String, Void, ArrayList<ImageAlbum>> {

		@Override
		protected ArrayList<ImageAlbum> doInBackground(String... urls) {
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(open(urls[0]), body);
				// The body must be a top-level JSON array; each entry becomes an ImageAlbum with
				// an empty name and the URL as its path, the form the grid adapter shows.
				JSONArray array = new JSONArray(body.toString("UTF-8"));
				ArrayList<ImageAlbum> found = new ArrayList<ImageAlbum>();
				for (int i = 0; i < array.length(); i++) {
					found.add(new ImageAlbum("", array.getString(i)));
				}
				return found;
			} catch (IOException | JSONException e) {
				Log.d("SearchFragment", "search failed " + e);
				// On null, onPostExecute still clears results, so a failed search empties the grid
				// instead of keeping the previous results.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ImageAlbum> found) {
			results.clear();
			if (found != null)
				results.addAll(found);
			showResults();
		}
	}

	class DownloadImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			try {
				downloadFolder.mkdirs();
				File file = new File(downloadFolder, Uri.parse(urls[0]).getLastPathSegment());
				copy(open(urls[0]), new FileOutputStream(file));
				return file.getPath();
			} catch (IOException e) {
				Log.d("SearchFragment", "download failed " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			// The saved file is added with the camera flag false, the same way a gallery pick is
			// added.
			if (path != null) {
				((JallaFenGalleryActivity) getActivity()).addImage(path, false);
			} else {
				Toast.makeText(getActivity(), "Download failed", Toast.LENGTH_LONG).show();
			}
		}
	}
}
