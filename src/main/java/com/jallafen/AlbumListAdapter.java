/*
 * Supplies the cells of a thumbnail grid that shows either image albums or the single images of
 * one album, taken from imgAlbumList. Each cell is a square whose side is the screen width divided
 * by a column-count resource, and its picture is loaded by Glide from the item's path. When
 * isImgFile is false the cell shows the album name and its image count. When it is true the name
 * is hidden and a check box is shown or hidden from the state array. Two helpers sit beside the
 * binding: a background MediaStore thumbnail loader and a blocking lookup of a thumbnail's file
 * path.
 */
package com.jallafen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class AlbumListAdapter extends BaseAdapter {

	Context context;

	ArrayList<HashMap<String, String>> songsListData;
	Drawable colorDrawable;

	/**
	 * Used as inSampleSize, so a decode through options keeps every second pixel in each
	 * dimension: for example, 1000x800 becomes 500x400.
	 */
	int IMAGE_RESOLUTION = 2;
	AlphaAnimation alphaAnimation;
	WindowManager windowManager;
	Display display;
	int screenWidth;
	BitmapFactory.Options options;

	/**
	 * Projection for thumbPath: DATA is read as the result and IMAGE_ID is matched in the
	 * selection.
	 */
	String[] thumbColumns = { Thumbnails.DATA, Thumbnails.IMAGE_ID };

	int columnIndex;
	ArrayList<ImageAlbum> imgAlbumList;
	List<HashMap<String, String>> mOriginalNames;
	ArrayList<String> imageFilePathArrayList;
	Boolean isImgFile;
	boolean[] state;
	GalleryFragment activity;

	public void setImgAlbumList(ArrayList<ImageAlbum> imgAlbumList) {
		this.imgAlbumList = imgAlbumList;
	}

	@SuppressLint("NewApi")
	public AlbumListAdapter(Context context, ArrayList<String> photopath,
			Boolean isImgFile, ArrayList<ImageAlbum> imgAlbumList,
			GalleryFragment fragActivity) {
		imageFilePathArrayList = photopath;
		this.imgAlbumList = imgAlbumList;
		this.isImgFile = isImgFile;
		this.context = context;
		scale = this.context.getResources().getDisplayMetrics().density;
		colorDrawable = context.getResources().getDrawable(
				R.drawable.color_drawable);
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// Screen width is read once here, so every cell size in getView follows the display width
		// at construction time.
		screenWidth = display.getWidth();
		options = new Options();
		options.inSampleSize = IMAGE_RESOLUTION;
		// Fade-in from fully transparent to opaque over 1000 ms.
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1000);
		activity = fragActivity;
	}

	/**
	 * Holds a cell's child views in its tag, so a recycled cell skips findViewById.
	 */
	public static class ViewHolder {

		public ImageView thumbImage, folder_image;
		public TextView albumName, count;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		final ViewHolder viewHolder;
		// Only a freshly inflated cell is sized, because a recycled cell keeps the layout params
		// set when it was first made.
		if (mView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			mView = mInflater.inflate(R.layout.jallafen_gallery_image_thumb,
					null);

			viewHolder = new ViewHolder();
			viewHolder.thumbImage = (ImageView) mView
					.findViewById(R.id.image_thumbil);
			viewHolder.albumName = (TextView) mView
					.findViewById(R.id.album_name);
			viewHolder.count = (TextView) mView.findViewById(R.id.no_of_item);
			LayoutParams params = viewHolder.thumbImage.getLayoutParams();
			int no_of_co = context.getResources().getInteger(
					R.integer.no_of_columns);
			// Integer division drops the remainder: a width of 1080 with 3 columns gives 360 px
			// squares, and 1000 with 3 gives 333.
			params.height = screenWidth / (no_of_co);
			params.width = screenWidth / (no_of_co);
			// width and height keep the size of the most recently inflated cell; they are not
			// updated when a cell is recycled.
			width = screenWidth / no_of_co;
			height = screenWidth / no_of_co;
			viewHolder.thumbImage.setLayoutParams(params);
			mView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) mView.getTag();

		}

		View v = mView.findViewById(R.id.text);
		v.setVisibility(View.VISIBLE);
		// The placeholder is set before Glide loads, so a recycled cell does not show the previous
		// position's picture while the new one arrives.
		viewHolder.thumbImage.setImageResource(R.drawable.imgpreview);
		// getCount returns imgAlbumList.size(), so positions the grid asks for pass this check;
		// any other position keeps only the placeholder.
		if (position < imgAlbumList.size()) {

			String imgPath = imgAlbumList.get(position).getPath();

			Glide.with(context).asBitmap().load(imgPath)
					.apply(new RequestOptions().placeholder(R.drawable.imgpreview)
							.error(R.drawable.imgpreview))
					.into(viewHolder.thumbImage);

			String albumName = imgAlbumList.get(position).getAlbumName();

			if (isImgFile) {
				viewHolder.count.setText("");
				CheckBox check = (CheckBox) mView
						.findViewById(R.id.image_selection_check);
				if (state[position]) {
					check.setVisibility(View.VISIBLE);
				} else {
					check.setVisibility(View.INVISIBLE);
				}
				viewHolder.albumName.setVisibility(View.GONE);

			} else {
				// Concatenating with an empty string turns the count into text, for example 12
				// becomes "12", because setText with an int treats it as a string resource id.
				viewHolder.count.setText(""
						+ imgAlbumList.get(position).getImageAlbumArrayList()
								.size());
				viewHolder.albumName.setVisibility(View.VISIBLE);
				viewHolder.albumName.setText(albumName);
			}
		}
		return mView;
	}

	float scale;
	int width;
	int height;

	@Override
	public int getCount() {
		return imgAlbumList.size();
	}

	/**
	 * Returns the boxed position, not the album, so callers index imgAlbumList themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Load images Uri Asyncly start here
	void callAsync(TextView txtview, final ImageView imgView, final int IMG_ID,
			final int position) {

		// doInBackground decodes the MINI_KIND thumbnail for IMG_ID and returns the position
		// passed to execute. onPostExecute applies the bitmap only if the ImageView's tag still
		// equals that position, so a view rebound to another item in the meantime keeps its new
		// picture. The tag must be an Integer for the cast.
		class LoadImageUri extends AsyncTask<Integer, Void, Integer> {

			BitmapDrawable bitmapDrawable;
			// Each load keeps its own bitmap, so a later load cannot replace it before onPostExecute.
			Bitmap bitmap;

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Integer... params) {

				Options options = new Options();
				options.inSampleSize = 3;
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(), IMG_ID,
						MediaStore.Images.Thumbnails.MINI_KIND, options);

				return params[0];
			}

			@Override
			protected void onPostExecute(Integer result) {

				if (((Integer) imgView.getTag()).equals(result)) {
					imgView.setImageBitmap(bitmap);
					imgView.setScaleType(ScaleType.CENTER_CROP);

				}

				super.onPostExecute(result);
			}

		}

		LoadImageUri loadImageUri = new LoadImageUri();
		// From Honeycomb on, the serial executor is named, so loads queue and run one at a time in
		// the order they are submitted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			loadImageUri.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, position);
		else
			loadImageUri.execute(position);

	}

	// Load images Uri Asyncly ends here
	public String thumbPath(int imageId) {

		CursorLoader cursorLoader = new CursorLoader(context,
				Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
				Thumbnails.IMAGE_ID + "=" + imageId, null, null);

		Cursor cursor = cursorLoader.loadInBackground();
		String result = null;

		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getString(cursor
					.getColumnIndex(Thumbnails.DATA));
		}

		if (cursor != null) {
			cursor.close();
		}

		return result;
	}

}
