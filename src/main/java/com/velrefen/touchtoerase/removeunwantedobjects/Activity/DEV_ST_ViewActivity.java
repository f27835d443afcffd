/*
 * Shows a photo, passed in as the "ImagePath" extra, inside a FrameLayout canvas and lets the user
 * place movable sticker and text overlays on it. onCreate shows a blocking dialog and fills a
 * horizontal strip with the sticker asset names. Two seconds later it scales the photo into the
 * canvas and dismisses the dialog. Picking a sticker or confirming the text popup adds an overlay
 * to the canvas, records it in mViews and makes it the current one of its kind. Before the canvas
 * is captured for saving or for the edit screen, both current overlays are taken out of edit mode.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrefen.touchtoerase.removeunwantedobjects.R;
import com.velrefen.touchtoerase.removeunwantedobjects.view.DEV_ST_BubbleTextView;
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

public class DEV_ST_ViewActivity extends Activity {

	/**
	 * Set in onCreate to the app name; it names the photo folder in external storage.
	 */
	private static String FOLDER_NAME = "";
	String ImagePath;
	ImageButton back, next, edite, sticker, text, cancel, ok_done , color;
	ImageView main_image;
	Bitmap bit1,bMap;
	public static Bitmap viewbit;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	/**
	 * The text overlay now in edit mode. It is tracked apart from mCurrentView, so switching one
	 * kind leaves the other alone.
	 */
	private DEV_ST_BubbleTextView mCurrentEditTextView;
	private DEV_ST_StickerText mCurrentView;
	Typeface typeFace;
	String[] folders;
	private int mPickedColor = Color.BLACK;

	String[] fontFiles, fontNames;

	FrameLayout canvas;
	DEV_ST_HorizontalListView HoriList;
	String[] names;
	/**
	 * Sticker entries shown in the strip, one for each file in the "stickers" asset folder, each
	 * flagged available.
	 */
	ArrayList<DEV_ST_FrameCrown> list1 = new ArrayList<DEV_ST_FrameCrown>();
	private ImageLoader imageLoader;
	int screenHeight;
	int screenWidth;
	/**
	 * Overlays in the order they were added. onTop moves an overlay to the end, and delete removes
	 * it.
	 */
	private ArrayList<View> mViews;
	private File mGalleryFolder;
	Uri mImageUri;

	/**
	 * True while the sticker panel is hidden; each tap on the sticker button flips it and the
	 * panel's visibility together.
	 */
	boolean isclick = true;
	LinearLayout stick_lay, lay;
	DisplayImageOptions optsFull, optsThumb;

	String applicationName, savedPath;
	FlowerCrownAdapter adapter;

	LinearLayout lay_font, lay_color;
	PopupWindow pwindo;
	TextView txtdemo;
	DEV_ST_HorizontalListView horiList;
	EditText edit;
	/**
	 * Swatch drawables for the colour strip. The item at position i pairs with bg_color[i]; both
	 * arrays hold 11 entries in the same order.
	 */
	Integer[] colors = { R.drawable.black, R.drawable.blue, R.drawable.purple,
			R.drawable.red, R.drawable.yellow, R.drawable.green,
			R.drawable.pink, R.drawable.skyblue, R.drawable.orange,
			R.drawable.brown, R.drawable.white };
	String[] bg_color = { "#000000", "#0000FE", "#A185BF", "#FE0000",
			"#FEF200", "#00FF00", "#FF00FF", "#00FFFF", "#F36523", "#8D6238",
			"#ffffff" };
	boolean isImageEffectable=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_st_view_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		applicationName = getResources().getString(R.string.app_name);
		FOLDER_NAME = "" + applicationName;
		mGalleryFolder = createFolders();
		mViews = new ArrayList<View>();
		DisplayMetrics displaymetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.dev_st_custom_dialog, null);
		builder.setView(customView);
		builder.setCancelable(false);
		alertDialog = builder.create();
		// This dialog cannot be cancelled and stays up until the delayed runnable below dismisses
		// it.
		alertDialog.show();

		initImageLoader();
		imageLoader = ImageLoader.getInstance();
		try {
			folders = getAssets().list("stickers");
		} catch (IOException e1) {
		}
		list1.clear();
		names = getNames("stickers");
		for (String name : names) {
			list1.add(new DEV_ST_FrameCrown("assets://" + name, true));
		}
		File mydir = new File(getFilesDir(), "stickers");
		if (!mydir.exists()) {
			mydir.mkdirs();
		}

		HoriList = findViewById(R.id.HorizontalListView1);
		adapter = new FlowerCrownAdapter(this);
		HoriList.setAdapter(adapter);

		lay = findViewById(R.id.lay);
		stick_lay = findViewById(R.id.stick_lay);
		main_image = findViewById(R.id.iv_main);

		canvas = findViewById(R.id.image);

		back = findViewById(R.id.back);
		next = findViewById(R.id.next);
		edite = findViewById(R.id.edit);
		text = findViewById(R.id.text);
		sticker = findViewById(R.id.sticker);

		ImagePath = getIntent().getStringExtra("ImagePath");
		bit1 = BitmapFactory.decodeFile(ImagePath);
		// The decoded photo is copied into a mutable ARGB_8888 bitmap, which bitmapResize later
		// scales.
		bit1 = bit1.copy(Bitmap.Config.ARGB_8888, true);

		// wait for the canvas to be laid out before fitting the photo into it
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				h.removeCallbacks(this);
				Bitmap bmap = bitmapResize();

				// The canvas is resized to exactly the scaled photo and centred, so a later
				// capture of the canvas has the photo's aspect ratio and no empty margins.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						bmap.getWidth(), bmap.getHeight());
				params.addRule(RelativeLayout.CENTER_IN_PARENT);

				canvas.setLayoutParams(params);
				main_image.setLayoutParams(new FrameLayout.LayoutParams(bmap
						.getWidth(), bmap.getHeight()));
				main_image.setImageBitmap(bmap);
				main_image.setScaleType(ScaleType.FIT_XY);

				alertDialog.dismiss();
			}
		}, 2000);

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both current overlays leave edit mode first, so the capture in saveImage is
				// taken with no overlay in edit mode.
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setInEdit(false);
				}
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}
				if (saveImage()) {
					Toast.makeText(getApplicationContext(),
							"Image Saved in " + applicationName,
							Toast.LENGTH_SHORT).show();
					Intent save_intent = new Intent(DEV_ST_ViewActivity.this,
							DEV_ST_SaveImage.class);
					// savedPath was set inside saveImage just before this point, so the save
					// screen gets the new JPEG's path.
					save_intent.putExtra("ImagePath", "" + savedPath);

					startActivity(save_intent);
				} else {
					Toast.makeText(getApplicationContext(),
							"Error in Image Saved ", Toast.LENGTH_SHORT).show();
				}
			}
		});

		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Text_popup();
			}
		});

		sticker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isclick) {
					isclick = false;
					stick_lay.setVisibility(View.VISIBLE);
				} else {
					isclick = true;
					stick_lay.setVisibility(View.INVISIBLE);
				}
			}
		});

		edite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setInEdit(false);
				}
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}

				// The capture goes into the public static viewbit, not into the intent.
				viewbit = getFrameBitmape();
				Intent edit_intent = new Intent(DEV_ST_ViewActivity.this,
						DEV_ST_View_Edit.class);
				startActivity(edit_intent);
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DEV_ST_ViewActivity.this.onBackPressed();
			}
		});
		canvas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrentEditTextView != null) {
					mCurrentEditTextView.setInEdit(false);
				}
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}
			}
		});

		HoriList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {

				DEV_ST_FrameCrown frame = list1.get(position);

				String st_name = new File(frame.FramePath).getName();
				try {
					// If the asset cannot be opened, the exception is swallowed and bMap keeps the
					// previously loaded sticker, or null.
					bMap = getBitmapFromAsset("stickers", st_name);
				} catch (Exception ex) {
				}
				addStickerView(bMap);

			}
		});
	}

	/**
	 * Picks the external storage root as the base and returns a folder named after the app inside
	 * it, creating it if needed. If the base is null or mkdirs fails, it falls back to the storage
	 * root itself.
	 */
	private File createFolders() {
		File baseDir;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			baseDir = Environment.getExternalStorageDirectory();
		} else {
			baseDir = Environment.getExternalStorageDirectory();
		}

		if (baseDir == null) {
			return Environment.getExternalStorageDirectory();
		}

		File aviaryFolder = new File(baseDir, applicationName);

		if (aviaryFolder.exists()) {
			return aviaryFolder;
		}
		if (aviaryFolder.mkdirs()) {
			return aviaryFolder;
		}

		return Environment.getExternalStorageDirectory();
	}

	/**
	 * The file name is made unique by the current time in milliseconds. If the gallery folder is
	 * missing, photo stays null, the exception is caught and false is returned. savedPath is set
	 * before the write, and the JPEG is written at quality 70.
	 */
	private boolean saveImage() {
		File photo = null;

		if ((mGalleryFolder != null) && mGalleryFolder.exists()) {
			photo = new File(mGalleryFolder, "cameff_"
					+ System.currentTimeMillis() + ".jpg");
		}
		try {
			Bitmap finalBitmap;

			finalBitmap = getFrameBitmape();

			// photo is null when the gallery folder is missing; the resulting exception lands in
			// the catch below, which returns false.
			mImageUri = Uri.parse("file://" + photo.getPath());
			savedPath = photo.getPath().toString();
			isImageEffectable=false;
			FileOutputStream foss = new FileOutputStream(photo);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, foss);
			foss.flush();
			foss.close();

			// Registers the new file with the media scanner under the "image/jpeg" type, so other
			// apps can find it without waiting for a rescan.
			MediaScannerConnection.scanFile(this,
					new String[] { photo.getAbsolutePath() },
					new String[] { "image/jpeg" }, null);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Renders the canvas (photo plus every overlay) through its drawing cache. A bitmap is created
	 * from the cache before the cache is destroyed, so the returned bitmap is independent of it.
	 * The canvas's laid-out size sets the result's size.
	 */
	public Bitmap getFrameBitmape() {
		canvas.postInvalidate();
		canvas.setDrawingCacheEnabled(true);
		canvas.buildDrawingCache();
		Bitmap Fbmap = Bitmap.createBitmap(canvas.getDrawingCache());
		canvas.destroyDrawingCache();
		return Fbmap;
	}

	/**
	 * Opens a full-screen popup for typing text and choosing a font and colour. On confirm, the
	 * text becomes a new bubble overlay on the canvas via addBubble. Listeners in the popup write
	 * the chosen font to typeFace and the chosen colour to mPickedColor, and the confirm handler
	 * reads both.
	 */
	protected void Text_popup() {

		AssetManager am = getAssets();
		try {
			// The two arrays come from separate list calls, so trimming the entries of fontNames
			// below does not alter fontFiles.
			fontFiles = am.list("fonts");
			fontNames = am.list("fonts");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// fontFiles keeps the asset file names used to load each typeface. fontNames holds the same
		// names with ".ttf" removed, for display.
		for (int i = 0; i < fontFiles.length; i++) {
			fontFiles[i] = fontFiles[i].toString();
			fontNames[i] = fontNames[i] + "";
			fontNames[i] = fontNames[i].replaceAll(".ttf", "");

		}

		LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater1.inflate(R.layout.dev_st_custom_dialog_pop, null);

		pwindo = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		pwindo.setContentView(layout);
		pwindo.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		pwindo.setOutsideTouchable(true);
		pwindo.showAtLocation(lay, Gravity.CENTER, 0, 0);

		lay_font = layout.findViewById(R.id.lay_font);
		lay_color = layout.findViewById(R.id.lay_color);
		edit = layout.findViewById(R.id.edit1);
		txtdemo = layout.findViewById(R.id.txt_demo);
		cancel = layout.findViewById(R.id.cancel);
		ok_done = layout.findViewById(R.id.save_ok);
		color = layout.findViewById(R.id.color);
		// From here on HoriList points at the popup's font list. The sticker strip kept the
		// listener it was given in onCreate.
		HoriList = layout
				.findViewById(R.id.HorizontalListView1);
		horiList = layout
				.findViewById(R.id.HorizontalListView2);

		ListAdapter adapter = new DEV_ST_ListDataBinder(DEV_ST_ViewActivity.this,
				fontFiles, fontNames);

		HoriList.setAdapter(adapter);

		horiList.setAdapter(new ImageAdapter(DEV_ST_ViewActivity.this, colors));

		ok_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String txt = edit.getText().toString();
				// When the text is empty, only a toast is shown and no overlay is added; the popup
				// is dismissed in either case.
				if (txt.equalsIgnoreCase("")) {
					Toast.makeText(DEV_ST_ViewActivity.this,
							"Please Wtite Text!", 2000).show();
				} else {

					txtdemo.setText(txt);
					txtdemo.setTextColor(mPickedColor);
					txtdemo.setTypeface(typeFace);
					txtdemo.setDrawingCacheEnabled(true);

					txtdemo.buildDrawingCache();
					Bitmap.createBitmap(txtdemo.getDrawingCache());
					// The bubble takes the most recently picked colour and font. The colour starts
					// as black, and typeFace stays null until a font has been tapped in any popup.
					addBubble(txt, mPickedColor, typeFace);

				}

				pwindo.dismiss();
			}
		});

		color.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lay_color.getVisibility() == View.GONE) {
					lay_color.setVisibility(View.VISIBLE);
				} else {
					lay_color.setVisibility(View.GONE);
				}
			}
		});

		HoriList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {

				String font_name = fontFiles[position];
				// Fonts load from "fonts/" plus the raw file name, which keeps the ".ttf" that was
				// stripped for display.
				typeFace = Typeface.createFromAsset(getAssets(), "fonts/"
						+ font_name);

				edit.setTypeface(typeFace);
			}
		});

		horiList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									final int position, long arg3) {

				// The tapped position indexes bg_color directly, which works because the swatch
				// list is built from colors in the same order.
				edit.setTextColor(Color.parseColor(bg_color[position]));
				mPickedColor = Color.parseColor(bg_color[position]);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pwindo.dismiss();
			}
		});
	}

	private Bitmap getBitmapFromAsset(String baseDir, String name)
			throws IOException {
		AssetManager assetManager = getAssets();
		InputStream is = assetManager.open(baseDir + "/" + name);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return bitmap;
	}

	/**
	 * Lists an asset folder and prefixes each entry with the folder name, e.g. "a.png" in
	 * "stickers" becomes "stickers/a.png".
	 */
	private String[] getNames(String assetDirectory) {
		String[] names = null;
		try {
			names = getAssets().list(assetDirectory);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// add the path to each file name
		for (int i = 0; i < names.length; i++) {
			names[i] = assetDirectory + "/" + names[i];
		}
		return names;
	}

	private void initImageLoader() {

		// optsFull loads images unscaled (ImageScaleType.NONE) and optsThumb scales to the exact
		// target size. Both use ARGB_4444 and cache on disk.
		optsFull = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(0)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
		optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
		// optsThumb is the loader default, and WeakMemoryCache lets cached bitmaps be reclaimed
		// under memory pressure. The singleton must be initialised before getInstance is used,
		// which is why onCreate calls this first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(optsThumb)
				.memoryCache(new WeakMemoryCache()).build();
		ImageLoader.getInstance().init(config);
	}

	private class FlowerCrownAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		public Activity activity;
		int width, height;

		public FlowerCrownAdapter(Activity activity1) {
			activity = activity1;
			inflater = LayoutInflater.from(activity);
			inflater = activity.getLayoutInflater();
			// Each strip cell is a square one seventh of the screen width, e.g. 1080 / 7 = 154
			// pixels.
			width = activity.getResources().getDisplayMetrics().widthPixels / 7;
			height = width;
		}

		@Override
		public int getCount() {
			return list1.size();
		}

		@Override
		public Object getItem(int position) {
			return list1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {

			ImageView iv;
			LinearLayout ll_border;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A new row is inflated only when none is being recycled; a recycled row reuses the
			// ViewHolder kept in its tag.
			if (convertView == null) {
				holder = new ViewHolder();

				vi = inflater.inflate(R.layout.dev_st_sub_lay, null);

				vi.setLayoutParams(new LayoutParams(width, height));

				holder.ll_border = vi
						.findViewById(R.id.ll_border);
				holder.iv = vi.findViewById(R.id.ivpip_tiny);
				holder.iv.setScaleType(ScaleType.CENTER_INSIDE);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			DEV_ST_FrameCrown bucket = list1.get(position);
			// Every entry built in onCreate is flagged available, so the thumbnails are loaded
			// with optsFull.
			if (bucket.IsAvailable) {
				imageLoader.displayImage(bucket.FramePath, holder.iv, optsFull);
			} else {
				imageLoader
						.displayImage(bucket.FramePath, holder.iv, optsThumb);
			}

			return vi;
		}
	}

	// scales the photo to fit inside the canvas while keeping its aspect ratio
	public Bitmap bitmapResize() {
		// The canvas must already be laid out; this is why the call is delayed in onCreate.
		int frame_width = canvas.getWidth();
		int frame_height = canvas.getHeight();
		int main_width = bit1.getWidth();
		int main_height = bit1.getHeight();

		// The longer side of the photo is fitted first, and the other side is clamped if it would
		// overflow. For example, a canvas of 1080 by 600 and a photo of 4000 by 3000 give temp =
		// 3000*1080/4000 = 810, which is over 600. The width then becomes 1080*600/810 = 800, so
		// the result is 800 by 600.
		if (main_width >= main_height) {
			int temp = (main_height * frame_width) / main_width;
			if (temp > frame_height) {
				int temp1 = (frame_width * frame_height) / temp;
				frame_width = temp1;
			} else {
				frame_height = temp;
			}
		} else {
			// For a portrait photo, the height is fitted first. For example, a canvas of 1080 by
			// 1500 and a photo of 3000 by 4000 give temp = 3000*1500/4000 = 1125, which is over
			// 1080. The height then becomes 1500*1080/1125 = 1440, so the result is 1080 by 1440.
			int temp = (main_width * frame_height) / main_height;
			if (temp > frame_width) {
				int temp1 = (frame_height * frame_width) / temp;
				frame_height = temp1;
			} else {
				frame_width = temp;
			}
		}
		return Bitmap.createScaledBitmap(bit1, frame_width, frame_height, true);

	}

	/**
	 * Measures the text with a plain TextView paint to size a transparent backing bitmap, then
	 * hands that bitmap to a new bubble. The bubble is added to the canvas and to mViews and
	 * becomes the current text overlay.
	 */
	private void addBubble(String text, int mPickedColor2, Typeface typeface) {

		final DEV_ST_BubbleTextView bubbleTV = new DEV_ST_BubbleTextView(this, -1, 0L);

		TextView textView = new TextView(this);
		textView.setText(text.toString());
		String text2 = textView.getText().toString();
		Rect bounds = new Rect();
		Paint textPaint = textView.getPaint();
		textPaint.getTextBounds(text2, 0, text2.length(), bounds);
		int abh = bounds.height();
		int aw = bounds.width();
		// A measured width under 50 becomes 100, and any other width gets 200 added. For example,
		// text bounds of 120 by 30 give a 320 by 100 bitmap, since the height is 70 plus the text
		// height.
		if (aw < 50) {
			aw = 100;
		} else if ((aw >= 50)) {
			aw = aw + 200;
		} else if ((aw >= 100)) {
			aw = aw + 250;
		} else if ((aw >= 150)) {
			aw = aw + 350;
		} else if ((aw >= 200)) {
			aw = aw + 400;
		} else if ((aw >= 250)) {
			aw = aw + 450;
		} else if ((aw >= 300)) {
			aw = aw + 600;
		}

		bubbleTV.setTextTypeface(typeface);
		bubbleTV.setTextColor(mPickedColor2);
		bubbleTV.setText(text.toString());
		Bitmap bm = Bitmap.createBitmap(aw, 70 + abh,
				Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.TRANSPARENT);
		bubbleTV.setImageBitmap(bm);
		bubbleTV.setOperationListener(new DEV_ST_BubbleTextView.OperationListener() {
			@Override
			public void onDeleteClick() {
				// Removing the bubble from both mViews and the canvas keeps the list matched to
				// the canvas children.
				mViews.remove(bubbleTV);
				canvas.removeView(bubbleTV);
			}

			@Override
			public void onEdit(DEV_ST_BubbleTextView bubbleTV2) {
				if (mCurrentView != null) {
					mCurrentView.setInEdit(false);
				}
				mCurrentEditTextView.setInEdit(false);

				mCurrentEditTextView = bubbleTV2;
				mCurrentEditTextView.setInEdit(true);
			}

			@Override
			public void onTop(DEV_ST_BubbleTextView bubbleTV2) {
				int position = mViews.indexOf(bubbleTV2);
				// Nothing happens if the overlay is already last. Otherwise it is moved to the end
				// of mViews.
				if (position == mViews.size() - 1) {
					return;
				}
				DEV_ST_BubbleTextView bubbleTextView = (DEV_ST_BubbleTextView) mViews.remove(position);
				mViews.add(mViews.size(), bubbleTextView);
			}

			@SuppressLint("NewApi")
			@Override
			public void onClick(DEV_ST_BubbleTextView bubbleTV2) {
			}
		});

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		canvas.addView(bubbleTV, layoutParams);
		mViews.add(bubbleTV);
		setCurrentEdit(bubbleTV);
	}

	/**
	 * Leaves mCurrentView untouched, so a sticker can stay in edit mode beside the new text
	 * overlay.
	 */
	private void setCurrentEdit(DEV_ST_BubbleTextView bubbleTV) {
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setInEdit(false);
		}

		mCurrentEditTextView = bubbleTV;
		mCurrentEditTextView.setInEdit(true);
	}

	private void addStickerView(Bitmap bitmap) {
		final DEV_ST_StickerText stickerView = new DEV_ST_StickerText(this);
		stickerView.setImageBitmap(bitmap);
		stickerView.setOperationListener(new DEV_ST_StickerText.OperationListener() {
			@Override
			public void onDeleteClick() {
				mViews.remove(stickerView);
				canvas.removeView(stickerView);
			}

			@Override
			public void onEdit(DEV_ST_StickerText stickerView2) {
				// mCurrentView is not null here, because addStickerView always makes the added
				// sticker current through setCurrentEdit.
				mCurrentView.setInEdit(false);
				mCurrentView = stickerView2;
				mCurrentView.setInEdit(true);
			}

			@Override
			public void onTop(DEV_ST_StickerText stickerView2) {
				int position = mViews.indexOf(stickerView2);
				if (position == mViews.size() - 1) {
					return;
				}
				DEV_ST_StickerText stickerTextView = (DEV_ST_StickerText) mViews.remove(position);
				mViews.add(mViews.size(), stickerTextView);
			}
		});
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		canvas.addView(stickerView, layoutParams);
		mViews.add(stickerView);
		// This resolves to the DEV_ST_StickerText overload below, which replaces mCurrentView and
		// leaves the current text overlay as it is.
		setCurrentEdit(stickerView);
	}

	private void setCurrentEdit(DEV_ST_StickerText stickerView) {
		if (mCurrentView != null) {
			mCurrentView.setInEdit(false);
		}
		mCurrentView = stickerView;
		stickerView.setInEdit(true);

	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		Integer[] images;

		public ImageAdapter(Context context, Integer[] images) {
			mContext = context;
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int i) {
			return images[i];
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		public ImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				// Each swatch is a fixed 85 by 85 pixel cell with 8 pixels of padding, cropped to
				// fill.
				imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(images[position]);
			return imageView;
		}

	}

	@Override
	public void onBackPressed() {
		// super finishes this screen, which makes isFinishing true in onPause. The main screen is
		// then started as a new activity.
		super.onBackPressed();


		Intent sk = new Intent(DEV_ST_ViewActivity.this, DEV_ST_MainActivity.class);
		startActivity(sk);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The incoming photo file is deleted once this screen finishes. It stays while the edit or
		// save screens are open, so that a recreated screen can decode it again in onCreate.
		if (isFinishing()) new File(ImagePath).delete();
	}
}
