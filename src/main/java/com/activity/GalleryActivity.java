/*
 * Shows the pictures of one gallery as a scrolling list of picture and caption rows. The rows come
 * from the database helper as two lists, one of file paths and one of captions. The list then
 * jumps to the picture whose path ends with the tapped name.
 */
package com.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinor.smedia_sdk.R;
import com.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one photo gallery of the open edition, each with its caption. Extras: PIC_TITLE
 * is the gallery id, PIC_NAME the picture tapped, which the list starts at.
 */
public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smedia_activity_gallery);
        String galleryId = getIntent().getStringExtra("PIC_TITLE");
        String picName = getIntent().getStringExtra("PIC_NAME");
        ((TextView) findViewById(R.id.tv_gallery_title)).setText(galleryId);

        List<String> paths = new ArrayList<>();
        List<String> captions = new ArrayList<>();
        // Fills both lists in place. Each row reads the path and the caption at the same index, so
        // the two lists must be the same length.
        DatabaseHelper.getInstance().getPicturesForGallery(galleryId, paths, captions);

        ListView list = findViewById(R.id.gallery_list);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.smedia_item_gallery, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list offers one, otherwise inflates a new one.
                // The bitmap is decoded from its file each time a row is bound.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.smedia_item_gallery, parent, false);
                ((ImageView) row.findViewById(R.id.iv_gallery_picture)).setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
                ((TextView) row.findViewById(R.id.tv_gallery_caption)).setText(captions.get(position));
                return row;
            }
        });
        // Without PIC_NAME the search is skipped. If several paths end with the name, the last
        // match decides the selection.
        for (int i = 0; picName != null && i < paths.size(); i++) {
            if (paths.get(i).endsWith("/" + picName)) {
                list.setSelection(i);
            }
        }
    }
}
