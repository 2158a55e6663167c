/*
 * A grid adapter shows image file paths as square thumbnails and tracks which ones are picked in
 * the public selectedImages list. Tapping a thumbnail toggles its pick. When activity.m_nMulti is
 * 0 a new pick replaces the old one; otherwise at most 10 can be held. Files of 20 MB or more are
 * refused. The activity's next button is enabled while anything is picked, and
 * notifyDataSetChanged redraws every cover after a change.
 */
package com.zenladex.user;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenladex.user.util.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private List<String> images = null;
    private int gridItemWidth;
    public  ArrayList<String> selectedImages = new ArrayList<String>();

    PhotoFolderActivity activity = null;

    public GalleryAdapter(final PhotoFolderActivity activity, List<String> images) {
        this.activity = activity;
        this.images = images;
        // Each cell side is one third of the screen width, e.g. 1080 px gives 360 px cells, used
        // both as row height and thumbnail size.
        this.gridItemWidth = Util.getScreenWidth(activity) / 3;
    }

    public int getCount() {
        if (images != null) {
            return images.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (images != null) {
            return images.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list without notifying, so the grid shows it only after a later
     * notifyDataSetChanged.
     */
    public void setData(List<String> images) {
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so no state carries over from convertView.
        View rowView = LayoutInflater.from(activity).inflate(R.layout.item_gallery, parent, false);

        // set grid item's size
        rowView.setMinimumHeight(gridItemWidth);

        // Path of the image file at this position
        final String image = images.get(position);

        final ImageView ivImage = rowView.findViewById(R.id.iv_img);

        final ImageView ivCover = rowView.findViewById(R.id.rl_cover);

        if(!TextUtils.isEmpty(image)) {
            Picasso.with(activity).load("file://" + image).resize(gridItemWidth, gridItemWidth).centerCrop().into(ivImage);
        }else{
            ivImage.setImageDrawable(null);
        }

        // The pick state is captured when the row is bound; the listener below relies on the
        // notifyDataSetChanged after each change to rebind rows so this value stays current.
        final boolean checked = selectedImages.contains(image);

        if(checked == false){
            ivCover.setVisibility(View.GONE);
        }else{
            ivCover.setVisibility(View.VISIBLE);
        }

        ivImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(checked == true){
                    // The row was picked at bind time, so indexOf finds the path and the remove by
                    // index succeeds.
                    selectedImages.remove(selectedImages.indexOf(image));
                    if(selectedImages.size() == 0){
                        activity.setNextButtonValid(false);
                    }
                    notifyDataSetChanged();
                }else{
                    if (activity.m_nMulti == 0){
                        // Single-pick mode keeps the previous pick when the size check refuses this one.
                        // reject images of 20 MB or more
                        if(new File( image ).length() / 1024 / 1024 >= 20 )
                        {
                            Util.showToast( activity, R.string.warning_photo_size );
                        }else{
                            selectedImages.clear();
                            selectedImages.add(image);
                            activity.setNextButtonValid(true);
                            notifyDataSetChanged();
                        }
                    }else {
                        // The cap is checked before size, so a full list reports the count limit
                        // even for an oversized file.
                        if (selectedImages.size() == 10) {
                            Util.showToast(activity, R.string.select_fixed_count);
                        }else if(new File( image ).length() / 1024 / 1024 >= 20 )
                        {
                            Util.showToast( activity, R.string.warning_photo_size );
                        }else{
                            selectedImages.add(image);
                            activity.setNextButtonValid(true);
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        return rowView;
    }
}
