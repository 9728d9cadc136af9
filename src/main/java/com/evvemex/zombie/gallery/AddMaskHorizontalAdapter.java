/*
 * Shows a horizontal strip of square RowItem thumbnails and turns a tap on one into either a mesh
 * load or a download. Binding picks the image source from two flags: a downloaded server item
 * loads its local file, an undownloaded one loads its remote path, and any other item loads from
 * the app assets. The views of each holder are chained through view tags, which is how the click
 * handler reaches the holder's progress bar. Taps only act when the hosting context implements
 * LoadModelCallback, because that context receives the result of the async tasks.
 */
package com.evvemex.zombie.gallery;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evvemex.zombie.DownloadResourcesAsyncTask;
import com.evvemex.zombie.LiveCameraActivity;
import com.evvemex.zombie.LoadMeshAsync;
import com.evvemex.zombie.LoadModelCallback;
import com.evvemex.zombie.R;
import com.evvemex.zombie.RowItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AddMaskHorizontalAdapter
        extends RecyclerView.Adapter<AddMaskHorizontalAdapter.MyViewHolder>{
    /**
     * Held by reference, not copied, so the owner adds rows to this same list and must then call
     * notifyDataSetChanged.
     */
    ArrayList<RowItem> horizontalList;
    Context context;
    int screenWidth;
    /**
     * Category handed to DownloadResourcesAsyncTask; it stays "zombies" until setCurrentCategory
     * is called.
     */
    String currentType="zombies";
    public AddMaskHorizontalAdapter(ArrayList<RowItem> horizontalList, Context context, int screenWidth) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.screenWidth = screenWidth;

    }
    public void setCurrentCategory(String type){
        this.currentType = type;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,dwnIcon;
        ProgressBar progressBar,progress_small;
        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            dwnIcon = (ImageView) view.findViewById(R.id.dwnIcon);
            progressBar =view.findViewById(R.id.progress);
            progress_small = view.findViewById(R.id.progress_small);
            // The progress bar and thumbnail are sized as squares a quarter of the screen wide,
            // for example 270 by 270 px on a 1080 px screen.
            progressBar.getLayoutParams().width = screenWidth/4;
            progressBar.getLayoutParams().height = screenWidth/4;
            imageView.getLayoutParams().width = screenWidth/4;
            imageView.getLayoutParams().height = screenWidth/4;
            dwnIcon.setImageResource(R.drawable.download);

        }
    }

    @Override
    public AddMaskHorizontalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumb_icon, parent, false);
        return new AddMaskHorizontalAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddMaskHorizontalAdapter.MyViewHolder holder, final int position) {
        Log.d("HorizontalAdapter", "pos: " + position);
        final RowItem rowItem = horizontalList.get(position);
        // The tag chain runs imageView to progressBar to progress_small to dwnIcon, so the click
        // listener on imageView can get the big progress bar from view.getTag().
        holder.imageView.setTag(holder.progressBar);
        holder.progressBar.setTag(holder.progress_small);
        holder.progress_small.setTag(holder.dwnIcon);
        // Recycled holders may still show a previous row's progress, so both bars are hidden and
        // the progress is reset on each bind.
        holder.progressBar.setVisibility(View.GONE);
        holder.progress_small.setVisibility(View.GONE);
        holder.progressBar.setProgress(0);
        // There are three cases: a downloaded server item loads its local file, a server item not
        // yet downloaded loads its remote path with a download icon shown, and a bundled item
        // loads from the assets.
        if(rowItem.fromServer) {
            if (rowItem.isDownloaded) {
                holder.dwnIcon.setVisibility(View.GONE);
                File f = new File(rowItem.path);
                // If the downloaded file is gone, only the placeholder drawable is shown.
                if(f.exists()) {
                    Picasso.get().load(f).placeholder(R.drawable.imgpreview).into(holder.imageView);
                } else {
                    Picasso.get().load(R.drawable.imgpreview).into(holder.imageView);
                }
            } else {
                holder.dwnIcon.setVisibility(View.VISIBLE);

                Picasso.get().load(rowItem.path).placeholder(R.drawable.imgpreview).into(holder.imageView);

            }
        }else{
            holder.dwnIcon.setVisibility(View.GONE);
            Log.d("LiveCameraActivity","asset : "+"file:///android_asset/"+rowItem.path);
            Picasso.get().load("file:///android_asset/"+rowItem.path).placeholder(R.drawable.imgpreview).into(holder.imageView);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mask maker shows its rows but loads no meshes, so its taps do nothing.
                if (!(context instanceof LoadModelCallback)) {
                    return;
                }
                // The tapped index is stored in LiveCameraActivity's static field before any task
                // starts; it is the position captured when this holder was bound.
                LiveCameraActivity.clickedIndex = position;
                RowItem rowItem = horizontalList.get(position);
                if(rowItem.fromServer) {
                    if (rowItem.isDownloaded) {
                        new LoadMeshAsync(context, (LoadModelCallback) context,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rowItem);
                    } else if (((ProgressBar) view.getTag()).getProgress() == 0){
                        new DownloadResourcesAsyncTask(context, currentType, (LoadModelCallback) context, (ProgressBar) view.getTag(),false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rowItem);
                    }
                }else{
                    new LoadMeshAsync(context, (LoadModelCallback) context,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rowItem);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }
}
