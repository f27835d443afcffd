/*
 * Shows the start screen, loads an interstitial and a rectangle banner ad, asks for storage and
 * camera permission, and routes button taps to a library pick, a camera capture or the saved-work
 * grid. A picked image reaches DEV_ST_TouchRetouchActivity in one of two ways: as a content URI in
 * the intent data, or as path, orientation and source extras. Both are launched for result under
 * GO_TO_EDITOR_REQUEST. DEV_ST_Glob.position is set before the chooser opens.
 * m_longOperationStarted is raised when a pick or edit begins and lowered on cancel, error or
 * pick. On destroy the ads are released and the temp cache folder is emptied.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrefen.touchtoerase.removeunwantedobjects.R;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_Glob;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_ImagePicker;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_ImagePickerInterface;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_PermissionHelper;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_SystemOperations;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;

public class DEV_ST_MainActivity extends Activity implements View.OnClickListener, DEV_ST_ImagePickerInterface {
	protected static final int VIDEO_LOCAL = 1;

	/**
	 * True from the start of a pick or editor launch until a cancel, an error or a pick callback
	 * lowers it.
	 */
	private boolean m_longOperationStarted = false;
    private DEV_ST_ImagePicker m_imgPicker;
    ImageButton  btn_mycreation;

    public static final int LIKE_FACEBOOK= 1001;
	static final int GO_TO_EDITOR_REQUEST = 302;
	private static final int DIALOG_SD_CARD_ERROR = 801;
	
	/**
	 * Name of the private preferences file read in onCreate.
	 */
	private static final String   MY_PREFS_NAME          = "WIPE_OUT";
	private static final String   GET_STARTED            = "GET_STARTED";
	private static final boolean  APP_HAVE_NEWS          = false;
	
	/**
	 * Lets onAdLoaded skip showing the interstitial when loading finishes after the screen has
	 * gone to the background.
	 */
	private boolean isPause=false;

    @Override
    protected void onPause() {
        super.onPause();
        isPause=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause=false;
    }

    private AdView adView;
    InterstitialAd interstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_st_activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

        // Loading runs in the background; the ad is shown from onAdLoaded rather than here, so
        // nothing appears until it arrives.
        interstitialAd = new InterstitialAd(this, getString(R.string.facebook_fullscreen_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A skipped ad is not retried, so a load that finishes while paused means no
                // interstitial for this visit.
                if (!isPause){
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();

        // The banner is added to its container before it loads, so it can fill that space when the
        // ad arrives.
        adView = new AdView(this, getString(R.string.facebook_big_banner), AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

		// Must run before any tap can reach onClick, because it creates m_imgPicker, which the
		// camera case dereferences.
		bindview();
		SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
		prefs.getBoolean(GET_STARTED, false);
		// Both permission callbacks are empty, so a refusal changes nothing on this screen.
		askPermissions();

	}

	private void bindview() {

        galleryBtn1 =findViewById(R.id.obj_remove);
        galleryBtn1.setOnClickListener(this);
        galleryBtn2 =findViewById(R.id.quick_remove);
        galleryBtn2.setOnClickListener(this);
        btn_mycreation = findViewById(R.id.creation);
        btn_mycreation.setOnClickListener(this);
        findViewById(R.id.camera).setOnClickListener(this);
		
		// Registers this activity as the picker's listener for the DEV_ST_ImagePickerInterface
		// callbacks below.
		m_imgPicker = new DEV_ST_ImagePicker();
		m_imgPicker.SetImagePickerListener(this);		
	}
    ImageButton galleryBtn2;
    ImageButton galleryBtn1;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {

            case R.id.obj_remove:
                // OpenPictureFromLibrary reads this value; positions 1 and 2 open the same image
                // chooser.
                DEV_ST_Glob.position = 1;
                OnGalerySelected();
                break;
            case R.id.quick_remove:
                DEV_ST_Glob.position = 2;
                OnGalerySelected();
                break;
            case R.id.creation:
                intent = new Intent(DEV_ST_MainActivity.this, DEV_ST_MyWork.class);
                startActivity(intent);
                break;
            case R.id.camera:
                // The capture returns to onActivityResult under PICK_IMAGE_CAMERA.
                StartLongOperation();
                m_imgPicker.StartPickFromCamera();
                break;
        }
    }
	private void OnGalerySelected() {
		StartLongOperation();
		OpenPictureFromLibrary();
	}
	
    /**
     * Used for library picks: the chosen content URI travels as intent data, not as extras.
     */
    public void StartPhotoEditorActivity(Uri uri) {
        Intent intent = new Intent();
        intent.setClass(this, DEV_ST_TouchRetouchActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, GO_TO_EDITOR_REQUEST );
    }
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DEV_ST_SystemOperations.ShowLog(DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "OnactivityResult firstPage");
    	switch (requestCode) {
		case GO_TO_EDITOR_REQUEST:
			// Result 1 from the editor closes this screen too and passes 1 on to whatever started
			// it.
			if (resultCode == 1){
				DEV_ST_SystemOperations.ShowLog(DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "Finish Activity");
					setResult(1);
					finish();
			}
			// RESULT_CANCELED is 0 and RESULT_OK is -1, so an editor result of RESULT_OK matches
			// neither branch and leaves the flag raised.
			if (resultCode == RESULT_CANCELED){
				DEV_ST_SystemOperations.ShowLog(DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "resultCode canceled");
				FinishLongOperation();
			}
			break;
		// image picked from the library chooser
		case DEV_ST_ImagePicker.PICK_IMAGE_REQUEST:
			DEV_ST_SystemOperations.ShowLog(DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "PICK_IMAGE_REQUEST");
			// On RESULT_OK the chosen image's URI is read from the returned intent and passed
			// straight to the editor.
			if(resultCode == RESULT_OK)	StartPhotoEditorActivity(data.getData());
			else FinishLongOperation();
			break;
			
		// image taken with the camera
		case DEV_ST_ImagePicker.PICK_IMAGE_CAMERA:			
			// Result codes other than OK and CANCELED leave m_longOperationStarted raised.
			if(resultCode == RESULT_OK) m_imgPicker.PickImageFromCamera(data);
			else if(resultCode == RESULT_CANCELED) FinishLongOperation();
			break;
		
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_SD_CARD_ERROR is known; any other id yields null.
		switch (id) {
		case DIALOG_SD_CARD_ERROR:
			return ShowSdCardNotAccepted();			
		}
		return null;
	}

	/**
	 * The OK listener is empty; the button click only closes the dialog.
	 */
	private Dialog ShowSdCardNotAccepted() {
		return new AlertDialog.Builder(this).
				setTitle(this.getString(R.string.text_error)).
				setMessage(this.getString(R.string.text_sd_card_error)).
				setPositiveButton(this.getString(R.string.text_btn_ok),
						new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {	
							}
						})
				.create();
	}
			
	/**
	 * Resolves <external storage>/TOUCHRETOUCH_FOLDER/.temp/.cache and returns null, never
	 * creating it, when it is absent.
	 */
	public static File GetTempDirectory(){
		File directory  = new File(Environment.getExternalStorageDirectory().toString() + File.separator + DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER + File.separator + ".temp" + File.separator + ".cache");
		if(!directory.exists()) return null;
		return directory;
	}

	@Override
	public void onErrorWhilePick(String message) {
		FinishLongOperation();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();	
	}

	@Override
	public void onPicturePicked(String picpath, String picorient, int picsource) {
		// Lowering the flag here is undone at once, since the editor launch raises it again.
		FinishLongOperation();		
		StartPhotoEditorActivity(picpath, picorient, picsource);						
	}

	/**
	 * The editor must read the keys "picsource", "picpath" and "picorient" exactly as written
	 * here.
	 */
	public void StartPhotoEditorActivity(String picpath, String picorient, int picsource) {
		StartLongOperation();
		Intent intent = new Intent();
		intent.setClass(this, DEV_ST_TouchRetouchActivity.class);
		intent.putExtra("picsource", picsource);
		intent.putExtra("picpath", picpath);
		intent.putExtra("picorient", picorient);
		startActivityForResult(intent, GO_TO_EDITOR_REQUEST);
	}

	@Override
	public void onStartPickFromCameraError(String message) {
		FinishLongOperation();
		// showDialog builds the dialog through onCreateDialog on first use and reuses that managed
		// instance afterwards.
		showDialog(DIALOG_SD_CARD_ERROR);
	}
	
	private void FinishLongOperation() {
		m_longOperationStarted = false;
	}
	
	private void StartLongOperation() {
		m_longOperationStarted = true;
	}

	/**
	 * Positions 1, 2 and 3 all open the same chooser; any other value opens nothing and leaves the
	 * long-operation flag raised.
	 */
	private void OpenPictureFromLibrary() {
	
		if (DEV_ST_Glob.position ==1){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, getString(R.string.select_open_source_title)), DEV_ST_ImagePicker.PICK_IMAGE_REQUEST);
		}else if (DEV_ST_Glob.position ==2){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, getString(R.string.select_open_source_title)), DEV_ST_ImagePicker.PICK_IMAGE_REQUEST);
		}else if (DEV_ST_Glob.position ==3){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, getString(R.string.select_open_source_title)), DEV_ST_ImagePicker.PICK_IMAGE_REQUEST);
			}
		}
	
	/**
	 * Looks the view up on each call, so the id must exist in the current layout or setEnabled
	 * throws.
	 */
	private void SetButtonEnable(int id, boolean b) {
		View editButton = findViewById(id);
		editButton.setEnabled(b);
	}
	
	private void askPermissions() {
		DEV_ST_PermissionHelper.Builder.goWithPermission(this
				,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}
				,new DEV_ST_PermissionHelper.PermissionListener() {
					@Override
					public void onPermissionGranted() {
					}
					@Override
					public void onPermissionDenied() { }
				})
				.start();

	}
	
		
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result to DEV_ST_PermissionHelper after the framework's own handling.
		DEV_ST_PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	protected void onDestroy() {
		// The null checks cover destruction before onCreate has set up the ads.
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		if (adView != null) {
			adView.destroy();
		}
		DeleteCacheFiles();
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Deletes only entries directly inside .cache; a failed delete is logged and the loop moves on
	 * to the next file.
	 */
	private void DeleteCacheFiles() {
		File cacheDirectory = GetTempDirectory();
		if(cacheDirectory == null) return;
		File[] files = cacheDirectory.listFiles();
		if(files == null) return;
		DEV_ST_SystemOperations.ShowLog(DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "List of files to delete "+files.length);
		for(int i=0; i<files.length; i++) {
			DEV_ST_SystemOperations.ShowLog(DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "File " + i + " " + files[i].getPath());
			if(!files[i].delete())
				DEV_ST_SystemOperations.ShowLog(DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "File wasn't deleted : "+files[i].getPath());
		}		
	}


	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing, so this activity stays in
		// its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
