/*
 * Lets the user mark parts of a photo and fills them in from their surroundings with OpenCV
 * inpainting. A JPEG named temp.jpg at the external storage root is loaded after layout, scaled to
 * 720x920 and kept in mResImageBmp. It is also placed in two stacked DEV_ST_DrawingView layers, dv
 * over dv1, inside main_rel. Buttons switch dv between numbered modes, and the seek bars feed dv
 * its offset, brush radius and threshold. On save, dv's final bitmap becomes the mask for
 * inpainting mResImageBmp, and the result is shown and written out as a JPEG. That JPEG's path
 * goes to DEV_ST_ViewActivity. The listeners and onClick all dereference dv, dv1 or mResImageBmp,
 * which only exist once LoadImage has run.
 */
package com.velrefen.touchtoerase.removeunwantedobjects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_ViewActivity;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_SystemOperations;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DEV_ST_Erase extends Activity implements View.OnClickListener {

    // OpenCV's native library, which inpaintWithMask needs, is loaded once with the class.
    static {
        OpenCVLoader.initDebug();
    }

    ImageView zoomBtn, im,undoBtn,redoBtn,eraseBtn,restoreBtn,bg_button,softEdge,targetAreaBtn,resetBtn,trans_button,white_button,black_button;
    ImageView saveBtn,fitBtn;
    SeekBar widthSeekBar;
    SeekBar thresholdSeekBar;
    SeekBar offsetSeekBar;
    LinearLayout widthcontainer,thresholdcontainer,bg_buttons;
    FrameLayout frame;
    /**
     * dv is the layer the user edits; dv1 sits beneath it in mode 5 and is shown only while
     * restore mode is active.
     */
    private DEV_ST_DrawingView dv;
    private DEV_ST_DrawingView dv1;
    /**
     * The decoded source scaled to 720x920; inpaintWithMask uses it as the image to repair, so the
     * saved result always has this size.
     */
    Bitmap mResImageBmp;
    RelativeLayout main_rel_parent;
    RelativeLayout main_rel;
    RelativeLayout imageViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_st_activity);

        widthcontainer=findViewById(R.id.widthcontainer);
        thresholdcontainer=findViewById(R.id.thresholdcontainer);
        bg_buttons=findViewById(R.id.bg_buttons);
        resetBtn=findViewById(R.id.resetBtn);
        zoomBtn=findViewById(R.id.zoomBtn);
        im=  findViewById(R.id.im);
        undoBtn=findViewById(R.id.undoBtn);
        redoBtn=findViewById(R.id.redoBtn);
        fitBtn=findViewById(R.id.fitBtn);
        saveBtn=findViewById(R.id.saveBtn);
        trans_button=findViewById(R.id.trans_button);
        white_button=findViewById(R.id.white_button);
        black_button=findViewById(R.id.black_button);
        eraseBtn=findViewById(R.id.eraseBtn);
        targetAreaBtn=findViewById(R.id.targetAreaBtn);
        restoreBtn=findViewById(R.id.restoreBtn);
        bg_button=findViewById(R.id.bg_button);
        softEdge=findViewById(R.id.softEdge);
        widthSeekBar=findViewById(R.id.widthSeekBar);
        offsetSeekBar=findViewById(R.id.offsetSeekBar);
        frame=findViewById(R.id.frame);

        offsetSeekBar.setOnSeekBarChangeListener(new Offset());  //link the event to the seekBar
        thresholdSeekBar=findViewById(R.id.thresholdSeekBar);
        widthSeekBar.setOnSeekBarChangeListener(new Radius());
        thresholdSeekBar.setOnSeekBarChangeListener(new Threshold());
        main_rel_parent=findViewById(R.id.main_rel_parent);
        imageViewContainer=findViewById(R.id.imageViewContainer);
        main_rel=findViewById(R.id.main_rel);
        // Posted rather than run directly so that main_rel has usually been laid out by then,
        // giving importImageFromBitmap a non-zero width and height to resize into.
        main_rel.post(new LoadImage());
        eraseBtn.setOnClickListener(this);
        targetAreaBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        zoomBtn.setOnClickListener(this);
        restoreBtn.setOnClickListener(this);
        bg_button.setOnClickListener(this);
        fitBtn.setOnClickListener(this);
        softEdge.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relaunching with the same intent reloads temp.jpg from scratch, discarding every
                // stroke and mode change.
                startActivity(getIntent());
                finish();
            }
        });

        trans_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        white_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these three buttons only recolours the container behind the drawing,
                // which shows through wherever the layers are transparent.
                imageViewContainer.setBackgroundColor(Color.parseColor("#ffffff"));

            }
        });

        black_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageViewContainer.setBackgroundColor(Color.parseColor("#000000"));
            }
        });

    }

    // seekbar for tuning the drawing offset
    class Offset implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress maps to offset minus 200, so the initial progress of 300 gives an offset of
            // 100; eraseBtn and restoreBtn apply the inverse (offset plus 200) to keep the bar in
            // step.
            DEV_ST_Erase.this.dv.setOffset(seekBar.getProgress()-200);
            DEV_ST_Erase.this.dv.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    // seekbar for tuning the brush radius
    class Radius implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Adding 10 keeps the radius at 10 or more even at progress 0; the initial progress of
            // 18 gives 28.
            DEV_ST_Erase.this.dv.setRadius(seekBar.getProgress()+10);
            DEV_ST_Erase.this.dv.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class Threshold implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same plus-10 mapping as the radius, so the initial 20 gives a threshold of 30; no
            // invalidate follows, so nothing is redrawn here.
            DEV_ST_Erase.this.dv.setThreshold(seekBar.getProgress()+10);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    // import image to draw
    private void importImageFromBitmap(Bitmap bitmap) {
        // Both layers are created fresh on each load, replacing any earlier views so old edit
        // state is not carried over.
        dv = new DEV_ST_DrawingView(this);
        dv1 = new DEV_ST_DrawingView(this);
        // The bitmap is fitted to main_rel's current size, which is why this must run after
        // layout.
        dv.setImageBitmap(DEV_ST_ImageUtils.resizeBitmap(bitmap, main_rel.getWidth(),main_rel.getHeight()));
        dv.enableTouchClear(false);
        dv.setMODE(0);
        dv.invalidate();
        // dv is already assigned, so any listener these calls trigger updates the new view with
        // the starting offset, radius and threshold.
        offsetSeekBar.setProgress(300);
        widthSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);

        RelativeLayout layout = findViewById(R.id.main_rel_parent);
        // Pins main_rel_parent to the size it has right now, so later scaling of main_rel does not
        // resize it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout.getWidth(), layout.getHeight());

        // Clearing first drops the layers from any previous import; dv is added after dv1 so it is
        // drawn on top and receives touches first.
        main_rel.removeAllViews();
        main_rel.setScaleX(1.0f);
        main_rel.setScaleY(1.0f);
        main_rel.addView(dv1);
        main_rel.addView(dv);
        layout.setLayoutParams(params);
        dv1.setMODE(5);
        dv1.enableTouchClear(false);
        dv.invalidate();

        // dv1 stays hidden until restore mode makes it visible.
        dv1.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {

        // The cases other than fitBtn and softEdge dereference dv or dv1, so a tap before the
        // image has loaded would reach null views.
        switch (v.getId())
        {
            case R.id.zoomBtn:
                widthcontainer.setVisibility(View.VISIBLE);
                thresholdcontainer.setVisibility(View.GONE);
                bg_buttons.setVisibility(View.GONE);
                dv1.setVisibility(View.GONE);
                // Mode 0 with touch clearing off turns dv into a non-painting view, matching the
                // zoom tool.
                dv.enableTouchClear(false);
                dv.setMODE(0);
                dv.invalidate();
                break;

            case R.id.eraseBtn:
                dv1.setVisibility(View.GONE);
                offsetSeekBar.setProgress(dv.getOffset() + 200);
                dv.enableTouchClear(true);
                // Removing main_rel's own touch listener leaves touches to dv while a painting
                // mode is active.
                main_rel.setOnTouchListener(null);
                dv.setMODE(1);
                dv.invalidate();
                widthcontainer.setVisibility(View.VISIBLE);
                thresholdcontainer.setVisibility(View.GONE);
                bg_buttons.setVisibility(View.GONE);
                break;

            case R.id.targetAreaBtn:
                dv1.setVisibility(View.GONE);
                widthcontainer.setVisibility(View.GONE);
                thresholdcontainer.setVisibility(View.VISIBLE);
                bg_buttons.setVisibility(View.GONE);
                dv.enableTouchClear(true);
                main_rel.setOnTouchListener(null);
                dv.setMODE(2);
                dv.invalidate();
                break;

            case R.id.fitBtn:
                // Undoes any scale and pan on the container, bringing the picture back to its
                // fitted position.
                main_rel.setScaleX(1.0f);
                main_rel.setScaleY(1.0f);
                main_rel.setTranslationX(0);
                main_rel.setTranslationY(0);
                break;

            case R.id.undoBtn:

                // The undo itself is posted to the UI thread, because dv is a view; the 500 ms
                // sleep runs afterwards on the worker thread and does not delay it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new UndoChange());
                            Thread.sleep(500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    class UndoChange implements Runnable {
                        @Override
                        public void run() {
                            dv.undoChange();
                        }
                    }
                }).start();

                break;

            case R.id.redoBtn:
                // Same pattern as undo: redoChange runs on the UI thread and the worker merely
                // sleeps.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new RedoChange());
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    class RedoChange implements Runnable {
                        @Override
                        public void run() {
                            dv.redoChange();
                        }
                    }
                }).start();
                break;


            case R.id.restoreBtn:
                // Restore is the only mode that shows dv1, the layer beneath dv.
                dv1.setVisibility(View.VISIBLE);
                offsetSeekBar.setProgress(dv.getOffset() + 200);

                widthcontainer.setVisibility(View.VISIBLE);
                thresholdcontainer.setVisibility(View.GONE);
                bg_buttons.setVisibility(View.GONE);

                dv.enableTouchClear(true);
                main_rel.setOnTouchListener(null);
                dv.setMODE(4);
                dv.invalidate();
                break;

            case R.id.bg_button:

                widthcontainer.setVisibility(View.GONE);
                thresholdcontainer.setVisibility(View.GONE);
                bg_buttons.setVisibility(View.VISIBLE);
                break;

            case R.id.softEdge:

                main_rel.setAlpha(1);
                break;

            case R.id.saveBtn:

                // Inpainting runs synchronously on the UI thread, so the result replaces the
                // editor on screen before it is written to disk.
                saveResult(startRemoveMark());
                break;

        }
    }

    // inpaint the erased area of the picture and show the result in place of the editor
    private Bitmap startRemoveMark() {
        Bitmap resImage = null;
        float widthOriginal = mResImageBmp.getWidth() * 1.0f;
        float heightOriginal = mResImageBmp.getHeight() * 1.0f;
        float widthNew = main_rel.getWidth() * 1.0f;
        float heightNew = main_rel.getHeight() * 1.0f;
        // Whatever dv has drawn is used directly as the inpainting mask; see inpaintWithMask for
        // which pixels count as marked.
        resImage = inpaintWithMask(dv
                .getFinalBitmap());

        if (widthOriginal / heightOriginal > widthNew / heightNew) {
            widthOriginal = widthNew;
            heightOriginal = heightOriginal * widthNew / widthOriginal;
        } else {
            heightOriginal = heightNew;
            widthOriginal = widthOriginal * heightNew / heightOriginal;
        }
        // Hiding the editing layers leaves im, now holding the repaired image, visible.
        main_rel.setVisibility(View.GONE);
        im.setImageBitmap(resImage);
        return resImage;
    }

    // hands the result on to the decorate screen as a JPEG in the temp folder
    private void saveResult(Bitmap result) {
        // A millisecond timestamp in the name keeps repeated saves from overwriting one another.
        File file = new File(DEV_ST_SystemOperations.GetTempFolderPath(), "erased_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting, which keeps compression loss to a
            // minimum.
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            Intent intent = new Intent(this, DEV_ST_ViewActivity.class);
            // The receiving activity reads the file path from the "ImagePath" extra.
            intent.putExtra("ImagePath", file.getAbsolutePath());
            startActivity(intent);
        } catch (IOException e) {
            // On an IOException the error is only logged and no new screen is opened.
            e.printStackTrace();
        }
    }

    class LoadImage implements Runnable
    {
        @Override
        public void run()
        {

            String yourFilePath;

            yourFilePath = Environment.getExternalStorageDirectory() + "/temp.jpg";

            BitmapFactory.Options opt = new BitmapFactory.Options();
            mResImageBmp = BitmapFactory.decodeFile(yourFilePath, opt);
            // Scaling to a fixed 720x920 ignores the photo's aspect ratio; the true flag asks for
            // filtered (smoother) scaling.
            mResImageBmp = Bitmap.createScaledBitmap(mResImageBmp,720,920,true);
            importImageFromBitmap(mResImageBmp);

        }
    }

    /**
     * The mask may be any size, since it is resized to the source. Only its near-white pixels are
     * filled, and the result is an RGB_565 bitmap the size of mResImageBmp.
     */
    private  Bitmap inpaintWithMask(Bitmap mask) {
        Mat srcImg = new Mat();
        Mat maskImg = new Mat();

        Bitmap srcBitmap = mResImageBmp;
        Bitmap dstBitmap = Bitmap.createBitmap(
                srcBitmap.getWidth(), srcBitmap.getHeight(),
                Bitmap.Config.RGB_565);

        // Convert input images to Mat.
        Utils.bitmapToMat(mask, maskImg, true);
        // bitmapToMat yields four-channel RGBA Mats; the mask is read with alpha un-premultiplied
        // so that its colour values are not reduced by transparency.
        Utils.bitmapToMat(srcBitmap, srcImg);

        // Drop the alpha channel of the source and gray the mask.
        Imgproc.cvtColor(srcImg, srcImg, Imgproc.COLOR_RGBA2RGB);
        // Photo.inpaint needs a three-channel 8-bit source and a single-channel 8-bit mask, which
        // these two conversions produce.
        Imgproc.cvtColor(maskImg, maskImg, Imgproc.COLOR_RGB2GRAY);

        // Scale mask image.
        Imgproc.resize(maskImg, maskImg, new Size(srcBitmap
                .getWidth(), srcBitmap.getHeight()));

        Utils.matToBitmap(maskImg, dstBitmap);

        // Binarize mask image.
        Imgproc.threshold(maskImg, maskImg, 250.0, 255.0,
                Imgproc.THRESH_BINARY);

        Utils.matToBitmap(maskImg, dstBitmap);

        // The clone gives dst the source's size and type before inpaint writes into it.
        Mat dst = srcImg.clone();

        // Do inpainting.
        final double INPAINT_RADIUS = 7.0;
        // Pixels where the mask is non-zero are rebuilt from neighbours within a 7-pixel radius
        // using the Telea method. After the binary threshold, a grey value of 251 becomes 255 and
        // is filled, while 250 becomes 0 and is kept.
        Photo.inpaint(srcImg, maskImg, dst, INPAINT_RADIUS, Photo.INPAINT_TELEA);

        // The three-channel result is packed into the RGB_565 bitmap, which carries no alpha.
        Utils.matToBitmap(dst, dstBitmap);
        return dstBitmap;
    }
}
