/*
 * Shows the static DEV_ST_MyWork.resFile full size. Delete removes the file and finishes with
 * result code SAVE.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velrefen.touchtoerase.removeunwantedobjects.R;

/**
 * Shows DEV_ST_MyWork.resFile; delete removes it and returns SAVE, on which My Work reloads its grid.
 */
public class DEV_ST_WorkPreview extends Activity {

    public static int displayPosition;
    private static final int SAVE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_st_work_preview);
        ImageView preview = findViewById(R.id.preview_image);
        // resFile is static, so DEV_ST_MyWork must set it before starting this screen.
        preview.setImageBitmap(BitmapFactory.decodeFile(DEV_ST_MyWork.resFile.getAbsolutePath()));
        findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DEV_ST_MyWork.resFile.delete();
                // SAVE is returned whether or not the delete succeeded.
                setResult(SAVE);
                finish();
            }
        });
    }
}
