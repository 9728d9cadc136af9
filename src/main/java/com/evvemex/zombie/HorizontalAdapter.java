/*
 * Binds a list of RowItem entries to square thumbnail cells in a RecyclerView and acts on taps.
 * Binding chooses between a local file, a remote URL and a bundled asset from the item's
 * fromServer and isDownloaded flags, and chains the cell's views through tags. A tap hands a ready
 * item to LoadMeshAsync or starts DownloadResourcesAsyncTask for a server item not yet stored,
 * always with false as the final flag. The hosting context must implement LoadModelCallback.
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

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
    /**
     * onBindViewHolder and the tap handler both index this list by position, the handler at tap
     * time rather than at bind time.
     */
    ArrayList<RowItem> horizontalList;
    Context context;
    /**
     * Cells and progress bars are sized to a quarter of this, e.g. 720 gives 180 by 180 pixels.
     */
    int screenWidth;
    /**
     * Lower-cased by the download task to name the storage subfolder; "zombies" until
     * setCurrentCategory replaces it.
     */
    String currentType="zombies";
    /**
     * Not static, so its constructor can read the adapter's screenWidth.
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

    public HorizontalAdapter(ArrayList<RowItem> horizontalList, Context context,int screenWidth) {
        this.horizontalList = horizontalList;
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
        // Read per bind because a holder is reused for many rows.
        final RowItem singleItem = horizontalList.get(position);
        // Chain the views through tags so the download task can reach them from the clicked image
        holder.imageView.setTag(holder.progressBar);
        holder.progressBar.setTag(holder.progress_small);
        holder.progress_small.setTag(holder.dwnIcon);
        // Both bars are hidden on each bind, since a reused holder may still show bars from
        // another item's download.
        holder.progressBar.setVisibility(View.GONE);
        holder.progress_small.setVisibility(View.GONE);
        // A stored server item loads from its local file, an unstored one from path as a URL with
        // the download icon shown, and a bundled one from the assets folder.
        if (singleItem.fromServer){
            if (singleItem.isDownloaded){
                holder.dwnIcon.setVisibility(View.GONE);
                final File file = new File(singleItem.path);
                // A missing local file falls back to the placeholder alone.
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
                        // Records the tapped position in the activity's static field before any
                        // task runs.
                        LiveCameraActivity.clickedIndex = position;
                        final RowItem singleItem = horizontalList.get(position);
                         if (singleItem.fromServer) {
                            if (singleItem.isDownloaded) {
                                // Passes false to LoadMeshAsync; the cast to LoadModelCallback
                                // throws ClassCastException if the context does not implement it.
                                new LoadMeshAsync(context, (LoadModelCallback) context, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, singleItem);

                            } else {
                                // The image's tag is the large progress bar; a download starts
                                // only at progress 0, and the task sets it back to 0 when done, so
                                // taps during a running download are ignored.
                                if (((ProgressBar) view.getTag()).getProgress() == 0)
                                    new DownloadResourcesAsyncTask(context, currentType, (LoadModelCallback) context, (ProgressBar) view.getTag(),false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, singleItem);
                            }
                        } else {
                            new LoadMeshAsync(context, (LoadModelCallback) context, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, singleItem);

                        }
                    }
                });
    }

    @Override
    public int getItemCount()
    {
         // The count tracks the live list size, so list changes must be paired with the adapter's
         // notify calls.
         return horizontalList.size();
    }






}
