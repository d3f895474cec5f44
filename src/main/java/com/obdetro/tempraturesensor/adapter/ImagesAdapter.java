/*
 * Shows a list of images in the reverse of the given order, handing each path and its ImageView to
 * Helper's loadImage on bind.
 */
package com.obdetro.tempraturesensor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.models.MDImages;
import com.obdetro.tempraturesensor.utils.Helper;

import java.util.Collections;
import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {

    List<MDImages> images;
    Context context;

    public ImagesAdapter(List<MDImages> images, Context context) {
        this.images = images;
        this.context = context;
        // Reverses the caller's list in place, so the caller sees the new order too; for example,
        // [a, b, c] becomes [c, b, a] and a is shown last.
        Collections.reverse(images);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Loading is left entirely to Helper, which is called with this adapter's stored context
        // rather than the parent's.
        Helper.getInstance().loadImage(context, images.get(position).getPath(), holder.imgView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgView;

        public ViewHolder(View itemView) {
            super(itemView);
            imgView = itemView.findViewById(R.id.imgView);
        }
    }

}
