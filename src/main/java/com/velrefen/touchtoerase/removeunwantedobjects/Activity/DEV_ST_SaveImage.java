/*
 * Decodes the file at the ImagePath extra and shows it in the layout's saved_image view.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.velrefen.touchtoerase.removeunwantedobjects.R;

/**
 * Shows the saved picture named by the ImagePath extra.
 */
public class DEV_ST_SaveImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_st_save_image);
        ImageView savedImage = findViewById(R.id.saved_image);
        // The file is decoded whole at full size, with no sampling.
        savedImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("ImagePath")));
    }
}
