/*
 * Shows a list of thumbnail bitmaps in a RecyclerView, each row with the image and a remove icon.
 * Both views carry the row's position as their tag and each shares one click listener passed in by
 * the caller, so a listener finds its item by reading the clicked view's tag. removeItem drops an
 * entry from the same list the caller passed in and refreshes the rows.
 */
package com.rendatec.imobs.core.scanner.Adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rendatec.imobs.core.R;

import java.util.List;

public class ImageThumbNailAdapter extends RecyclerView.Adapter<ImageThumbNailAdapter.ThumbNailViewHolder>  {

    private List<Bitmap> thubnailsList;
    private View.OnClickListener onClickListener;
    private View.OnClickListener onremoveClickListener;
    public ImageThumbNailAdapter(List<Bitmap> _thumbNailsList,View.OnClickListener _onclickListener,View.OnClickListener _onRemoveClickListener){
        thubnailsList = _thumbNailsList;
        onClickListener = _onclickListener;
        onremoveClickListener = _onRemoveClickListener;
    }


    static class ThumbNailViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView ;
        private final ImageView removeImageView;
        public ThumbNailViewHolder(@NonNull View itemView) {
            super( itemView );
            imageView = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            removeImageView = (ImageView) itemView.findViewById(R.id.img_remove);
        }
        public ImageView getImageView(){
            return imageView;
        }
        public ImageView getRemoveImageView(){
            return removeImageView;
        }
    }

    @Override
    public int getItemCount() {
        return thubnailsList.size();
    }

    public List<Bitmap> getThubnailsList(){
        return thubnailsList;
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbNailViewHolder holder, int position) {
        holder.getImageView().setImageBitmap(thubnailsList.get(position) );

        // The tag is the Integer position at bind time; listeners cast it back to int to index
        // into their own lists.
        holder.getImageView().setTag(position);
        holder.getRemoveImageView().setTag(position);

        holder.getImageView().setOnClickListener(onClickListener);
        holder.getRemoveImageView().setOnClickListener(onremoveClickListener);
    }

    @NonNull
    @Override
    public ThumbNailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_thumbnails, parent, false);
        ThumbNailViewHolder viewHolder = new ThumbNailViewHolder(v1);
        return viewHolder;
    }

    public void removeItem( int position) {
        thubnailsList.remove(position);
        notifyItemRemoved(position);
        // notifyDataSetChanged rebinds every row, so rows after the removed one get their tags
        // reset to their new positions; for example, removing index 1 of 4 makes the old index 3
        // row carry tag 2.
        notifyDataSetChanged();
    }

    public void setThubnailsList(List<Bitmap> _thumbNailsList){
        // This only replaces the reference and makes no notify call, so the caller must refresh
        // the view.
        thubnailsList  = _thumbNailsList;
    }

}
