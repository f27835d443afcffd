/*
 * Shows saved images as a grid. It lists the files of the external-storage folder named by the
 * app_name string, newest first, through DEV_ST_WorkAdapter. A tap stores the file in the static
 * resFile, stores its index in DEV_ST_WorkPreview.displayPosition, and opens the preview for
 * result SAVE. When the preview answers SAVE, the grid is rebuilt from disk.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.velrefen.touchtoerase.removeunwantedobjects.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class DEV_ST_MyWork extends Activity {

	/**
	 * getFromSdcard replaces this list rather than clearing it, so any earlier reference keeps the
	 * old contents.
	 */
	public static ArrayList<String> f = new ArrayList<String>();
	public static DEV_ST_WorkAdapter myAdapter;
	ImageView btnMyBack, myWorkBack;
	public static  File resFile;
	/**
	 * Serves both as the request code and as the result code that triggers a refresh.
	 */
	int SAVE =10;
	GridView imagegrid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_st_my_work);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		btnMyBack = findViewById(R.id.backBtn);
		
		populateGrid();
		imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position indexes f, the same list handed to the adapter, so both must change
				// together.
				resFile = new File(f.get(position));
				DEV_ST_WorkPreview.displayPosition = position;
				Intent i = new Intent(DEV_ST_MyWork.this, DEV_ST_WorkPreview.class);
				i.putExtra("my_Creation", "Creation");
				startActivityForResult(i, SAVE);
			}
		});
		btnMyBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	public void populateGrid() {
		getFromSdcard();
		// getFromSdcard lists the files by name, oldest cameff_<time> first, so this puts the newest first.
		Collections.reverse(f);
		imagegrid = findViewById(R.id.WorkImageGrid);
		myAdapter = new DEV_ST_WorkAdapter(this, f);
		imagegrid.setAdapter(myAdapter);
		
	}
	public void getFromSdcard() {
		String folder_main = getResources().getString(R.string.app_name);
		File file = new File(Environment.getExternalStorageDirectory(), folder_main);
		// Left empty when the folder is missing, so the grid then shows nothing.
		f = new ArrayList<String>();
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// null when the folder can't be listed, for example without the storage permission
			if (files == null) files = new File[0];
			// File sorts by pathname; for example, …/cameff_100 comes before …/cameff_200, so the
			// reverse below puts cameff_200 first.
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) 
				f.add(files[i].getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SAVE){
			if(resultCode == SAVE){
				// populateGrid rereads the folder and installs a new adapter, which is what shows
				// added or removed files.
				myAdapter.notifyDataSetChanged();
				populateGrid();
			}
		}
	}
}
