/*
 * Feeds the My Work grid: for each path, it reads the file's size, picks a power-of-two sample
 * size from the cell size and decodes the file into a reused or new square, centre-cropped
 * ImageView.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The My Work grid: a square thumbnail, a third of the screen wide, for each saved picture.
 */
public class DEV_ST_WorkAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> paths;
    private int size;

    public DEV_ST_WorkAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        // Example: a screen 1080 px wide gives 360 px cells.
        size = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new views get the cell size and crop; a reused view already has them.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // decoded at the smallest power-of-two scale that still covers the cell
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the width and height into options; no pixels are decoded.
        BitmapFactory.decodeFile(paths.get(position), options);
        options.inSampleSize = 1;
        // Example: a 4000x3000 file with size 360 doubles to 8, since at 16 the width 250 would
        // fall below 360, so it is decoded at 500x375.
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size)
            options.inSampleSize *= 2;
        // Must be reset, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
        return imageView;
    }
}
