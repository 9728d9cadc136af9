/*
 * Binds a list of RowItem entries to square thumbnail cells in a RecyclerView and starts work when
 * a cell is tapped. Each bind picks the image source from the item's fromServer and isDownloaded
 * flags and links the cell's views to one another through tags. A tap either loads the item with
 * LoadMeshAsync or, for a server item not yet stored, starts DownloadResourcesAsyncTask, which
 * reaches the progress bars and download icon through that tag chain. The hosting context must
 * implement LoadModelCallback.
 */
package com.evvemex.zombie;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class BGImageAdapter  extends RecyclerView.Adapter<BGImageAdapter.MyViewHolder> {
    /**
     * Positions given to onBindViewHolder index into this list, and the tap handler reads it again
     * at tap time, so it sees any change made to the item since binding.
     */
    ArrayList<RowItem> bglist;
    Context context;
    /**
     * Each thumbnail and its large progress bar are sized to a quarter of this value, e.g. 1080
     * gives 270 by 270 pixels.
     */
    int screenWidth;
    /**
     * Passed to each download task, which lower-cases it to name the storage subfolder; it stays
     * "effect" until setCurrentCategory is called.
     */
    String currentType="effect";
    /**
     * An inner class rather than a static one, so the constructor can read the adapter's
     * screenWidth.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,dwnIcon;
        ProgressBar progressBar;
        ProgressBar progress_small;

        public MyViewHolder(View view)
        {
            super(view);
            imageView=(ImageView)view.findViewById(R.id.imageView);
            dwnIcon=(ImageView)view.findViewById(R.id.dwnIcon);
            progressBar= (ProgressBar)view.findViewById(R.id.progress);
            progress_small=(ProgressBar)view.findViewById(R.id.progress_small);
            // Width and height both take the same quarter width, so every cell is square.
            progressBar.getLayoutParams().width =screenWidth/4;
            progressBar.getLayoutParams().height =screenWidth/4;
            imageView.getLayoutParams().width =screenWidth/4;
            imageView.getLayoutParams().height =screenWidth/4;
             dwnIcon.setImageResource(R.drawable.download);
        }
    }

    public BGImageAdapter(ArrayList<RowItem> bglist, Context context,int screenWidth) {
        this.bglist = bglist;
        this.context=context;
        this.screenWidth=screenWidth;
    }
    public void setCurrentCategory(String category) {
         currentType=category;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumb_icon, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Log.d("HorizontalAdapter", "pos: " + position);
        // The item is read by position on each bind because RecyclerView reuses holders for
        // different rows.
        final RowItem singleItem = bglist.get(position);
        // Chain the views through tags so the download task can reach them from the clicked image
        holder.imageView.setTag(holder.progressBar);
        holder.progressBar.setTag(holder.progress_small);
        holder.progress_small.setTag(holder.dwnIcon);
        // Both bars are hidden on every bind because a reused holder would otherwise keep the
        // visibility left by an earlier item's download.
        holder.progressBar.setVisibility(View.GONE);
        holder.progress_small.setVisibility(View.GONE);
        // Three cases: a stored server item loads from the local file at path, a server item not
        // yet stored treats path as a remote URL and shows the download icon, and a bundled item
        // loads from the app's assets.
        if (singleItem.fromServer){
            if (singleItem.isDownloaded){
                holder.dwnIcon.setVisibility(View.GONE);
                final File file = new File(singleItem.path);
                // When the stored file is gone, only the placeholder image is shown.
                if (file.exists()) {
                    Picasso.get().load(file).placeholder(R.drawable.imgpreview).into(holder.imageView);
                } else {
                    Picasso.get().load(R.drawable.imgpreview).into(holder.imageView);
                }
            }else{
                holder.dwnIcon.setVisibility(View.VISIBLE);
                Picasso.get().load(singleItem.path).placeholder(R.drawable.imgpreview).into(holder.imageView);
            }
        }else{
            holder.dwnIcon.setVisibility(View.GONE);
                Log.d("LiveCameraActivity", "asset : file:///android_asset/" + singleItem.path);
                Picasso.get().load("file:///android_asset/" + singleItem.path).placeholder(R.drawable.imgpreview).into(holder.imageView);
        }
             holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the tapped position in the activity's static field before any
                        // task starts.
                        LiveCameraActivity.clickedIndex = position;
                        final RowItem singleItem = bglist.get(position);
                         if (singleItem.fromServer) {
                            if (singleItem.isDownloaded) {
                                // The true flag goes to LoadMeshAsync; the cast throws
                                // ClassCastException if the context does not implement
                                // LoadModelCallback.
                                new LoadMeshAsync(context, (LoadModelCallback) context, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, singleItem);

                            } else {
                                // The tag of the tapped image is the large progress bar; a
                                // download starts only while its progress is 0, and the task
                                // resets it to 0 when done, so repeated taps during a download
                                // start nothing.
                                if (((ProgressBar) view.getTag()).getProgress() == 0)
                                    new DownloadResourcesAsyncTask(context, currentType, (LoadModelCallback) context, (ProgressBar) view.getTag(),true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, singleItem);
                            }
                        } else {
                            new LoadMeshAsync(context, (LoadModelCallback) context, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, singleItem);
                        }
                        Log.d("BGImageAdapter", "LoadMeshAsync");
                    }
                });
    }

    @Override
    public int getItemCount()
    {
         // The count follows the live list size, so the list must be changed only together with
         // the adapter's notify calls.
         return bglist.size();
    }






}
