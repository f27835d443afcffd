/*
 * Supplies one TextView per font, showing shownNames[i] in the typeface loaded from
 * assets/fonts/fileNames[i]. The two arrays are parallel: the count comes from fileNames, so
 * shownNames must be at least as long.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font list of the text popup: each font's shown name, drawn in that font from assets/fonts.
 */
public class DEV_ST_ListDataBinder extends BaseAdapter {

    private Context context;
    private String[] fileNames;
    private String[] shownNames;

    public DEV_ST_ListDataBinder(Context context, String[] fileNames, String[] shownNames) {
        this.context = context;
        this.fileNames = fileNames;
        this.shownNames = shownNames;
    }

    @Override
    public int getCount() {
        return fileNames.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the font's file name, not its shown name.
        return fileNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        // Padding is in raw pixels, not density-scaled.
        textView.setPadding(16, 8, 16, 8);
        textView.setTextColor(Color.WHITE);
        textView.setText(shownNames[position]);
        // A new Typeface is created from the asset on each call, including when a view is reused.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fileNames[position]));
        return textView;
    }
}
