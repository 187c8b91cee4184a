/*
 * Binds a list of media folders to rows that show each folder's name, its item count with a
 * suffix, and a cover taken from its first item. A tap on a row passes that folder to the
 * registered listener. The adapter keeps the list it was given, so callers change that list and
 * notify the adapter themselves.
 */
package com.bralefen.main.media.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;

import java.util.ArrayList;

public class LocalFolderAdapter extends RecyclerView.Adapter<LocalFolderAdapter.ViewHolder> {
    private Context context;
    /**
     * The list passed to the constructor is stored by reference, not copied.
     */
    private ArrayList<LocalMediaFolder> folders;
    private OnFolderSelectListener folderListener;

    public interface OnFolderSelectListener {
        void onFolderSelected(LocalMediaFolder folder);
    }

    public LocalFolderAdapter(Context context, ArrayList<LocalMediaFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @NonNull
    @Override
    public LocalFolderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup view, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.eO, view, false);
        return new LocalFolderAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LocalFolderAdapter.ViewHolder holder, int position) {
        final LocalMediaFolder folder = this.folders.get(position);
        holder.nameView.setText(folder.name);
        // The count comes from getCount and is followed by a fixed suffix.
        holder.countView.setText(folder.getCount() + "张");
        // Empty folders get no cover load; their row's cover is cleared.
        if (folder.mediaList.size() > 0) {
            // The cover is the first item's path, passed through addFileScheme before loading.
            FrescoImageLoader.getInstance().loadImage(holder.thumbView, FrescoImageLoader.addFileScheme(folder.mediaList.get(0).path));
        } else {
            // Clearing is needed because a recycled holder would otherwise still show a previous
            // row's cover.
            holder.thumbView.setImageURI((Uri) null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still applies. With
                // none set, taps are ignored.
                if (folderListener != null) {
                    folderListener.onFolderSelected(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.folders.size();
    }

    public void setFolderSelectListener(OnFolderSelectListener listener) {
        this.folderListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView thumbView;
        private TextView nameView;
        private TextView countView;

        /**
         * Looks up the three child views once, so binding does not search the row again.
         */
        public ViewHolder(@NonNull View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.sL);
            this.nameView = view.findViewById(R.id.UB);
            this.countView = view.findViewById(R.id.rT);
        }
    }
}
