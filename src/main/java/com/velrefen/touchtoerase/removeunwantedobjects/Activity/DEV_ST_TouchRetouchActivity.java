/*
 * Decodes the chosen picture, rotates it if asked, writes it as temp.jpg in external storage and
 * starts DEV_ST_Erase, then finishes. readPicture takes the content Uri from the intent's data
 * when present and otherwise the picpath file. Any IOException, including an undecodable picture,
 * is logged and shown as a toast instead of starting the erase screen.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.velrefen.touchtoerase.removeunwantedobjects.DEV_ST_Erase;
import com.velrefen.touchtoerase.removeunwantedobjects.R;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_SystemOperations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the picked picture (a content Uri as the intent's data, or the picpath file turned by
 * picorient degrees), writes it as external storage/temp.jpg and hands on to the erase screen.
 */
public class DEV_ST_TouchRetouchActivity extends Activity {

    /**
     * Also used as the log tag here and as the folder name in
     * DEV_ST_SystemOperations.GetTempFolderPath.
     */
    public static final String TOUCHRETOUCH_FOLDER = "TouchRetouch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bitmap picture = readPicture(getIntent());
            // The fixed name overwrites whatever picture was handed on before.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The erase screen is started with no extras; the picture reaches it only through the
            // file.
            startActivity(new Intent(this, DEV_ST_Erase.class));
        } catch (IOException e) {
            DEV_ST_SystemOperations.ShowLog(TOUCHRETOUCH_FOLDER, "Can't read the picture: " + e);
            Toast.makeText(this, R.string.text_error, Toast.LENGTH_SHORT).show();
        }
        // Reached on both paths, so this screen never stays open.
        finish();
    }

    private Bitmap readPicture(Intent intent) throws IOException {
        Bitmap picture;
        if (intent.getData() != null) {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            picture = BitmapFactory.decodeStream(in);
            in.close();
        } else {
            picture = BitmapFactory.decodeFile(intent.getStringExtra("picpath"));
        }
        // A null decode becomes an IOException, so it takes the same toast path as a read failure.
        if (picture == null) throw new IOException("not a picture");
        String orient = intent.getStringExtra("picorient");
        if (orient == null || orient.equals("0")) return picture;
        Matrix matrix = new Matrix();
        matrix.postRotate(Float.parseFloat(orient));
        // A turn such as "90" swaps the dimensions: a 4000x3000 picture becomes 3000x4000.
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
    }
}
