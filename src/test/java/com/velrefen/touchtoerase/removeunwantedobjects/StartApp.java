package com.velrefen.touchtoerase.removeunwantedobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: builds the launcher activity, draws its window
 * into target/home.png and prints that path. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DEV_ST_MainActivity activity = Robolectric.buildActivity(DEV_ST_MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/home.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Home screen drawn to " + png);
    }
}
