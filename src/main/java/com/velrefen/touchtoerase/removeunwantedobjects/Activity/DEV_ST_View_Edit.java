/*
 * Lets the user view and edit a bitmap handed over by DEV_ST_ViewActivity. onCreate fits it to the
 * frame after a delay; buttons then rotate it, four sliders recolour it through one ColorMatrix,
 * and a horizontal strip of asset images sets an overlay in img_frm. Shared fields carry the
 * state: bit holds the fitted bitmap that every rotation starts from, and bmp holds the latest
 * fitted or rotated bitmap that every slider change starts from. The sliders never write back into
 * bmp. Saving captures the frame view's drawing cache, writes it as a JPEG to an app-named folder,
 * and opens DEV_ST_SaveImage with the path.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velrefen.touchtoerase.removeunwantedobjects.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DEV_ST_View_Edit extends Activity {

    ImageButton back, save, right, left,top, bottom;
    /**
     * bit1 is the incoming source, bit is the fitted copy each rotation reads, bmp is the base for
     * colour changes (replaced on fit and on each rotation), and bMap is the last overlay decoded
     * from assets.
     */
    Bitmap bMap, bit, bmp, bit1;
    DEV_ST_HorizontalListView HoriList;
    ImageView img, img_frm;
    ImageButton rotate, adjust, effect,
            bright, contrat, saturat, sharp;
    LinearLayout lay1, lay2, lay3, bright_lay, const_lay, sharp_lay,
            saturat_lay, effect_lay;

    SeekBar seekbarSaturation, seekbarBrightness, seekbarContrast, seekbarSharpness;
    String[] names;
    String[] folders;
    private ImageLoader imageLoader;
    /**
     * One entry per asset under effect, each built with IsAvailable true. The adapter and the
     * strip's click handler both index it by position.
     */
    ArrayList<DEV_ST_FrameCrown> list1 = new ArrayList<DEV_ST_FrameCrown>();
    DisplayImageOptions optsThumb, optsFull;

    FlowerCrownAdapter adapter;
    FrameLayout frame;

    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    String savedPath;
    private static String FOLDER_NAME = "";
    String applicationName;
    Uri mImageUri;
    boolean isImageEffectable = false;

    /**
     * Backs the horizontal strip from list1, showing each entry's image in a square cell through
     * the ImageLoader that onCreate sets up.
     */
    private class FlowerCrownAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        public Activity activity;

        int width;
        int height;

        public FlowerCrownAdapter(Activity pContext) {
            this.activity = pContext;
            inflater = LayoutInflater.from(this.activity);
            inflater = this.activity.getLayoutInflater();
            // Cells are an eighth of the screen width on each side; for example, a 1080-pixel-wide
            // screen gives 135 by 135 pixel cells.
            width = this.activity.getResources().getDisplayMetrics().widthPixels / 8;
            height = width;
        }

        public int getCount() {
            return list1.size();
        }

        public Object getItem(int pPosition) {
            return list1.get(pPosition);
        }

        public long getItemId(int pPosition) {
            return pPosition;
        }

        public View getView(int pPosition, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Only new rows are inflated and sized; recycled rows reuse the holder kept in their
            // tag, so each row looks up its image view once.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.dev_st_sub_lay, null);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                viewHolder.ll_border = convertView
                        .findViewById(R.id.ll_border);
                viewHolder.iv = convertView
                        .findViewById(R.id.ivpip_tiny);

                viewHolder.iv.setScaleType(ScaleType.CENTER_INSIDE);

                convertView.setTag(viewHolder);

            } else
                viewHolder = (ViewHolder) convertView.getTag();

            DEV_ST_FrameCrown crown = list1.get(pPosition);
            // Entries built in onCreate all have IsAvailable true, so they load with optsFull (no
            // scaling); optsThumb would scale the image exactly to the view.
            if (crown.IsAvailable) {

                imageLoader.displayImage(crown.FramePath, viewHolder.iv,
                        optsFull);
            } else {
                imageLoader.displayImage(crown.FramePath, viewHolder.iv,
                        optsThumb);
            }
            return convertView;
        }

        public class ViewHolder {
            ImageView iv;
            LinearLayout ll_border;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_st_view_edit_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        applicationName = getResources().getString(R.string.app_name);
        FOLDER_NAME = "" + applicationName;

        // Needs applicationName from the lines above, since the folder is named after it.
        mGalleryFolder = createFolders();

        builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dev_st_custom_dialog, null);
        builder.setView(alertLayout);
        builder.setCancelable(false);
        alertDialog = builder.create();
        // Acts as a blocking wait dialog until the delayed fit below dismisses it;
        // setCancelable(false) keeps the back key from closing it early.
        alertDialog.show();

        frame = findViewById(R.id.image);

        img = findViewById(R.id.iv_main);
        img_frm = findViewById(R.id.iv_frm);
        back = findViewById(R.id.back);
        save = findViewById(R.id.next);
        sharp_lay = findViewById(R.id.sharp_lay);
        const_lay = findViewById(R.id.const_lay);
        bright_lay = findViewById(R.id.bright_lay);
        saturat_lay = findViewById(R.id.saturat_lay);
        effect_lay = findViewById(R.id.effect_lay);
        lay1 = findViewById(R.id.lay1);
        lay2 = findViewById(R.id.lay2);
        lay3 = findViewById(R.id.lay3);
        seekbarBrightness = findViewById(R.id.seekbarbright);
        seekbarBrightness.setKeyProgressIncrement(1);
        seekbarContrast = findViewById(R.id.seekbarconst);
        seekbarContrast.setKeyProgressIncrement(1);
        seekbarSaturation = findViewById(R.id.seekbarsaturat);
        seekbarSaturation.setKeyProgressIncrement(1);
        seekbarSharpness = findViewById(R.id.seekbarSharpness);
        seekbarSharpness.setKeyProgressIncrement(1);
        rotate = findViewById(R.id.rotate);
        adjust = findViewById(R.id.adjust);
        effect = findViewById(R.id.effect);
        saturat = findViewById(R.id.saturat);
        bright = findViewById(R.id.bright);
        sharp = findViewById(R.id.sharp);
        contrat = findViewById(R.id.contrast);
        right = findViewById(R.id.right);
        left = findViewById(R.id.left);
        top = findViewById(R.id.top);
        bottom = findViewById(R.id.bottom);


        // Static bitmap set by DEV_ST_ViewActivity; it must exist before this screen starts,
        // because bitmapResize reads its size.
        bit1 = DEV_ST_ViewActivity.viewbit;

        // The ImageLoader singleton is configured here, before getInstance and before the adapter
        // issues any displayImage call.
        initImageLoader();
        imageLoader = ImageLoader.getInstance();

        try {
            folders = getAssets().list("effect");
        } catch (IOException e) {
        }
        list1.clear();
        names = getNames("effect");

        for (String name : names) {

            list1.add(new DEV_ST_FrameCrown("assets://" + name, true));

        }

        File mypath1 = new File(getFilesDir(), "effect");
        if (!mypath1.exists())
            mypath1.mkdirs();

        HoriList = findViewById(R.id.HorizontalListView1);

        adapter = new FlowerCrownAdapter(this);

        HoriList.setAdapter(adapter);

        final Handler handler = new Handler();

        // Wait for the frame to be laid out before fitting the bitmap to it
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                handler.removeCallbacks(this);

                Bitmap fitted = bitmapResize();
                bmp = fitted;

                // bit and bmp start as the same fitted bitmap: bit stays fixed as the rotation
                // source, while each rotation replaces bmp.
                bit = fitted;

                // The frame is shrunk to the fitted size and centred, so the drawing cache
                // captured on save covers only the picture area.
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(fitted.getWidth(), fitted.getHeight());


                para.addRule(RelativeLayout.CENTER_IN_PARENT);

                frame.setLayoutParams(para);

                img.setLayoutParams(new FrameLayout.LayoutParams(fitted.getWidth(), fitted.getHeight()));

                img.setImageBitmap(fitted);

                img.setScaleType(ScaleType.FIT_CENTER);

                alertDialog.dismiss();

            }
        }, 2000);

        HoriList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                DEV_ST_FrameCrown crown = list1.get(position);
                String name = new File(crown.FramePath).getName();

                // If opening fails, the exception is ignored and bMap keeps its previous overlay;
                // before the first success that is null, which leaves img_frm empty.
                try {
                    bMap = getBitmapFromAsset("effect", name);
                } catch (Exception e) {
                }
                img_frm.setImageBitmap(bMap);
            }
        });

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        rotate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the adjust and effect panels, then toggles the rotate panel. isrotate
                // starts true, so the first tap shows lay3 and the next tap hides it.
                lay2.setVisibility(View.INVISIBLE);
                bright_lay.setVisibility(View.INVISIBLE);
                const_lay.setVisibility(View.INVISIBLE);
                sharp_lay.setVisibility(View.INVISIBLE);
                saturat_lay.setVisibility(View.INVISIBLE);
                effect_lay.setVisibility(View.INVISIBLE);

                if (isrotate) {
                    lay3.setVisibility(View.VISIBLE);
                } else {
                    lay3.setVisibility(View.INVISIBLE);
                }
                isrotate = !isrotate;
            }
        });
        adjust.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle pattern as rotate, driven by isadjust for the adjust panel lay2.
                effect_lay.setVisibility(View.INVISIBLE);

                bright_lay.setVisibility(View.INVISIBLE);
                const_lay.setVisibility(View.INVISIBLE);
                sharp_lay.setVisibility(View.INVISIBLE);
                saturat_lay.setVisibility(View.INVISIBLE);
                lay3.setVisibility(View.INVISIBLE);

                if (isadjust) {
                    lay2.setVisibility(View.VISIBLE);
                } else {
                    lay2.setVisibility(View.INVISIBLE);
                }
                isadjust = !isadjust;

            }
        });




        bright.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows the brightness slider panel and hides the other three; the contrast,
                // sharpness and saturation buttons do the same for their own panels.
                bright_lay.setVisibility(View.VISIBLE);
                const_lay.setVisibility(View.INVISIBLE);
                sharp_lay.setVisibility(View.INVISIBLE);
                saturat_lay.setVisibility(View.INVISIBLE);
            }
        });
        contrat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                bright_lay.setVisibility(View.INVISIBLE);
                const_lay.setVisibility(View.VISIBLE);
                sharp_lay.setVisibility(View.INVISIBLE);
                saturat_lay.setVisibility(View.INVISIBLE);
            }
        });
        sharp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bright_lay.setVisibility(View.INVISIBLE);
                const_lay.setVisibility(View.INVISIBLE);
                sharp_lay.setVisibility(View.VISIBLE);
                saturat_lay.setVisibility(View.INVISIBLE);
            }
        });
        saturat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bright_lay.setVisibility(View.INVISIBLE);
                const_lay.setVisibility(View.INVISIBLE);
                sharp_lay.setVisibility(View.INVISIBLE);
                saturat_lay.setVisibility(View.VISIBLE);
            }
        });

        effect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same toggle pattern as rotate, driven by iseffect for the effect strip panel.
                lay2.setVisibility(View.INVISIBLE);

                bright_lay.setVisibility(View.INVISIBLE);
                const_lay.setVisibility(View.INVISIBLE);
                sharp_lay.setVisibility(View.INVISIBLE);
                saturat_lay.setVisibility(View.INVISIBLE);
                lay3.setVisibility(View.INVISIBLE);

                if (iseffect) {
                    effect_lay.setVisibility(View.VISIBLE);
                } else {
                    effect_lay.setVisibility(View.INVISIBLE);
                }
                iseffect = !iseffect;

            }
        });



        right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rotates from bit, not bmp, so turns do not add up: tapping right twice still
                // gives 90 degrees. The rotated image shows without slider colours until a slider
                // moves again.
                Bitmap sourceBitmap = Bitmap.createBitmap(bit);
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // A 90-degree turn swaps the dimensions, so 1000x500 becomes 500x1000; img keeps
                // its fitted layout size and FIT_CENTER scales the result inside it.
                Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                        sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                        matrix, true);

                bmp = rotatedBitmap;
                img.setImageBitmap(rotatedBitmap);

            }
        });

        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                Bitmap sourceBitmap = Bitmap.createBitmap(bit);
                Matrix matrix = new Matrix();
                // 270 degrees is a quarter turn the other way, again measured from the unrotated
                // bit.
                matrix.postRotate(270);
                Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                        sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                        matrix, true);
                bmp = rotatedBitmap;

                img.setImageBitmap(rotatedBitmap);

            }
        });

        top.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Bitmap sourceBitmap = Bitmap.createBitmap(bit);
                Matrix matrix = new Matrix();
                // A 360-degree turn leaves the orientation unchanged, so this puts the unrotated
                // fitted image back into bmp.
                matrix.postRotate(360);
                Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                        sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                        matrix, true);

                bmp = rotatedBitmap;

                img.setImageBitmap(rotatedBitmap);

            }
        });
        bottom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Bitmap sourceBitmap = Bitmap.createBitmap(bit);
                Matrix matrix = new Matrix();
                // Half turn, so the picture is upside down with the same width and height.
                matrix.postRotate(180);
                Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                        sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                        matrix, true);

                bmp = rotatedBitmap;
                img.setImageBitmap(rotatedBitmap);
            }
        });

        save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // On success, savedPath set by saveImage is passed on as the ImagePath extra.
                if (saveImage()) {
                    Toast.makeText(getApplicationContext(),
                            "Image Saved in " + applicationName,
                            Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(DEV_ST_View_Edit.this, DEV_ST_SaveImage.class);
                    intent.putExtra("ImagePath", ""
                            + savedPath);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Error in Image Saved ", Toast.LENGTH_SHORT).show();
                }

            }
        });


        seekbarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekbarsetBrightness) {


            }

            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every slider rebuilds the picture from bmp with the current value of all four
                // sliders, so changes combine without compounding. Contrast is progress/100 (100
                // gives 1.0); brightness is progress-255 (255 gives 0); saturation is progress/256
                // (256 gives 1.0); sharpness is (progress-255)/220 (255 gives 0).
                float fSharpness = (seekbarSharpness.getProgress() - 255f)/220f;

                img.setImageBitmap(changeBitmapContrastBrightness(bmp, seekbarContrast.getProgress() / 100f, progress - 255f, seekbarSaturation.getProgress() /256f, fSharpness));

            }
        });

        seekbarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekbarsetContrast) {


            }

            public void onStartTrackingTouch(SeekBar seekbar) {


            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                float fSharpness = (seekbarSharpness.getProgress() - 255f)/220f;

                // Same recomputation as the brightness slider, with this slider's progress taken
                // as contrast.
                img.setImageBitmap(changeBitmapContrastBrightness(bmp, progress / 100f,seekbarBrightness.getProgress() - 255f,seekbarSaturation.getProgress() /256f, fSharpness));

            }
        });

        seekbarSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekbarSaturation) {


            }

            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                float fSharpness = (seekbarSharpness.getProgress() - 255f)/220f;


                // Same recomputation, with this slider's progress taken as saturation.
                img.setImageBitmap(changeBitmapContrastBrightness(bmp, seekbarContrast.getProgress() / 100f, seekbarBrightness.getProgress() - 255f, progress / 256f, fSharpness));

            }
        });



        seekbarSharpness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekbarSharpness) {


            }

            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Same recomputation, with this slider's progress mapped into the sharpness
                // factor.
                float fSharpness = (progress - 255f)/220f;

                img.setImageBitmap(changeBitmapContrastBrightness(bmp, seekbarContrast.getProgress() / 100f, seekbarBrightness.getProgress() - 255f, seekbarSaturation.getProgress() / 256f, fSharpness));

            }
        });


    }

    private File mGalleryFolder;

    /**
     * Returns false on any exception, including when mGalleryFolder is missing and file stays
     * null. Files are named cameff_ followed by the current milliseconds and .jpg, so each save
     * gets a new name.
     */
    private boolean saveImage() {
        File file = null;
        if (mGalleryFolder != null && mGalleryFolder.exists()) {
            file = new File(mGalleryFolder, "cameff_"
                    + System.currentTimeMillis() + ".jpg");

        }
        try {
            Bitmap b = getFrameBitmape();
            mImageUri = Uri.parse("file://" + file.getPath());
            // savedPath carries this path to the save screen as the ImagePath extra.
            savedPath = file.getPath().toString();
            isImageEffectable = false;
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG quality is 70 on a 0 to 100 scale.
            b.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
            // Asks the media scanner to index the new file as image/jpeg so gallery apps can list
            // it.
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpeg"}, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Bitmap getFrameBitmape() {
        frame.postInvalidate();
        frame.setDrawingCacheEnabled(true);
        frame.buildDrawingCache();
        // The cache is copied before it is destroyed, so the returned bitmap stays valid after the
        // cache is released. It holds the frame and its child views as drawn.
        Bitmap b = Bitmap.createBitmap(frame.getDrawingCache());
        frame.destroyDrawingCache();
        return b;
    }

    /**
     * Returns external storage/applicationName, creating it when needed, and falls back to the
     * external storage root when that directory is missing and cannot be made.
     */
    private File createFolders() {
        File baseDir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = Environment.getExternalStorageDirectory();
        }
        if (baseDir == null)
            return Environment.getExternalStorageDirectory();
        File aviaryFolder = new File(baseDir, applicationName);
        if (aviaryFolder.exists())
            return aviaryFolder;
        if (aviaryFolder.mkdirs())
            return aviaryFolder;
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Change contrast, brightness, saturation and sharpness
     *
     * @param finalImg   input bitmap
     * @param contrast   contrast scale factor
     * @param brightness brightness offset
     * @param saturation saturation
     * @param fSharpness sharpness factor
     * @return new bitmap
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap finalImg, float contrast, float brightness, float saturation, float fSharpness) {
        // For R, G and B, out = contrast*in + brightness, and alpha passes through unchanged.
        // Example: contrast 1.5, brightness -55 and input red 100 give 150-55 = 95; results are
        // clamped to 0..255.
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                }
        );


        ColorMatrix cs = new ColorMatrix();
        // A saturation of 0 gives grey, 1 leaves the colours unchanged, and values above 1 boost
        // them.
        cs.setSaturation(saturation);

        // Adds the pixel's alpha times fSharpness to red, half that to green and a quarter to
        // blue. With opaque alpha 255 and fSharpness 0.5, red rises by about 127, green by 64 and
        // blue by 32. Each pixel changes on its own, with no neighbouring pixels involved.
        ColorMatrix sharpness = new ColorMatrix(new float[]
                {
                        1.0f, 0.0f, 0.0f, fSharpness, 0.0f,
                        0.0f, 1.0f, 0.0f, fSharpness / 2f, 0.0f,
                        0.0f, 0.0f, 1.0f, fSharpness / 4f, 0.0f,
                        0.0f, 0.0f, 0.0f, 1, 0.0f
                }
        );

        // postConcat applies cm first, then saturation, then the sharpness shift, folded into one
        // matrix so the bitmap is drawn only once.
        cm.postConcat(cs);
        cm.postConcat(sharpness);

        // A new bitmap of the same size and config is returned, and finalImg itself is left
        // unchanged.
        Bitmap ret = Bitmap.createBitmap(finalImg.getWidth(), finalImg.getHeight(), finalImg.getConfig());

        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(finalImg, 0, 0, paint);

        return ret;
    }

    private Bitmap getBitmapFromAsset(String folder, String name)
            throws IOException {

        AssetManager assetManager = getAssets();
        // Opens folder/name from the app's assets; decodeStream returns null when the data is not
        // a decodable image.
        InputStream istr = assetManager.open(folder + "/" + name);
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        istr.close();

        return bitmap;
    }

    /**
     * Prefixes each asset name with path, so effect and a.png give effect/a.png. If listing
     * throws, temp stays null and the loop throws.
     */
    private String[] getNames(String path) {

        String[] temp = null;
        try {
            temp = getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < temp.length; i++) {
            temp[i] = path + "/" + temp[i];
        }
        return temp;
    }

    private void initImageLoader() {

        // ARGB_4444 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory
        // at the cost of colour depth.
        optsFull = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(0).bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
        optsThumb = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(optsThumb)
                .memoryCache(new WeakMemoryCache()).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Fits bit1 inside the frame's current size while keeping its aspect ratio, so it needs the
     * frame to be laid out first. Example: frame 1000x800 and bitmap 2000x1000 give prop_ht 500,
     * which fits, so the result is 1000x500.
     */
    public Bitmap bitmapResize() {
        int new_width = frame.getWidth();
        int new_height = frame.getHeight();
        int bmp_width = bit1.getWidth();
        int bmp_height = bit1.getHeight();

        if (bmp_width >= bmp_height) {

            int prop_ht = bmp_height * new_width / bmp_width;

            // Integer math throughout. Example: a 1000x1000 bitmap in a 1000x800 frame gives
            // prop_ht 1000, which exceeds 800, so the width becomes 1000*800/1000 = 800 and the
            // result is 800x800.
            if (prop_ht > new_height) {
                new_width = new_width * new_height / prop_ht;
            } else {
                new_height = prop_ht;
            }
        } else {
            // Portrait case, mirrored: the width is scaled to the frame height, then shrunk if it
            // overflows the frame width.
            int prop_wd = bmp_width * new_height / bmp_height;
            if (prop_wd > new_width) {
                new_height = new_height * new_width / prop_wd;
            } else {
                new_width = prop_wd;
            }
        }

        return Bitmap.createScaledBitmap(bit1, new_width, new_height,
                true);
    }


    /**
     * Panel toggles; true means the next tap on that button shows its panel.
     */
    boolean isadjust = true;
    boolean isrotate = true;
    boolean iseffect = true;

    @Override
    public void onBackPressed() {
        // super finishes this activity, then the main screen is started as a new activity.
        super.onBackPressed();
        startActivity(new Intent(DEV_ST_View_Edit.this, DEV_ST_MainActivity.class));
    }
}
