/*
 * Shows one row per photo folder with its name, photo count and a thumbnail of its first photo. It
 * starts from an empty list that is filled through add. Tapping a row's select button reports the
 * row position to the ItemSelectListener given at construction, which looks the folder up again
 * with getItem.
 */
package com.zenladex.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenladex.user.model.PhotoFolderItem;
import com.zenladex.user.model.PhotoInfoItem;

import java.util.ArrayList;
import java.util.Locale;

public class PhotoFolderListAdapter extends ArrayAdapter<PhotoFolderItem> {

    LayoutInflater m_inflater;
    ItemSelectListener m_listener;
    Context m_con;

    public PhotoFolderListAdapter(Context context, ItemSelectListener listener) {
        super(context, 0, new ArrayList<PhotoFolderItem>()  );

        m_inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        m_listener = listener;
        m_con = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused, so every field below is rebound on each call.
        final View view = ((convertView == null)
                    ? m_inflater.inflate( R.layout.item_photo_folder, parent, false )
                    : convertView  );

        PhotoFolderItem pfi = getItem( position );
        // A null item returns the view unchanged, possibly still showing an earlier folder.
        if (pfi == null) return view;

        TextView tvFolderName = view.findViewById( R.id.tv_folder_name );
        TextView tvFolderCount = view.findViewById( R.id.tv_folder_count );
        ImageView ivFirstPhoto = view.findViewById( R.id.iv_thumbnail );

        tvFolderName.setText( pfi.strFolderName );
        tvFolderCount.setText( String.format( Locale.getDefault(), "%d", pfi.getPhotoCount() ) );

        PhotoInfoItem pii = pfi.getFirstPhoto();

        if (pii != null) {
            Glide.with(m_con)
                    .load("file://" + pii.m_strUrl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(ivFirstPhoto);
        } else {
            // Clearing keeps a recycled row from showing an earlier folder's thumbnail.
            Glide.with(m_con).clear(ivFirstPhoto);
        }

        // The listener is replaced on each bind, so the captured position matches the row
        // currently shown.
        view.findViewById( R.id.btn_folder_select ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_listener.onClicked( position );
            }
        } );

        return view;
    }

    public interface ItemSelectListener {

        void onClicked(int nPosition);

    }
}
