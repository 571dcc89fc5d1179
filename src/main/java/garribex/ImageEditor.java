/*
 * Loads the image named by the ImagePath extra into an ImageEditorView for drawing. The slide list
 * offers undo, redo, a pen dialog and an eraser dialog. Save encodes a PNG and writes it
 * asynchronously to a new numbered file under Helper.EXTERNAL_STORAGE_PATH plus ".Download/".
 * Every outcome reaches the caller as a JSON string in the "msg" extra with RESULT and VALUE keys:
 * FAILED when loading fails, CANCEL on cancel, and SUCCEED or FAILED after saving.
 * slideMenuAlertView is shared by the menu item click, the dialog OK handler and the seek bar
 * callbacks.
 */
package garribex;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;

import net.lanritra.korchampass.R;

import org.json.JSONException;
import org.json.JSONObject;

import teltalio.Helper;
import teltalio.Singleton;

public class ImageEditor extends FragmentActivity implements View.OnClickListener, DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {

	LinearLayout 	actionBarLayout;
	TextView		actionBarTitle;
	LinearLayout	canvasLayout;
	
	/**
	 * Stays null when onCreate cannot load the image; menu item clicks check for this.
	 */
	private  ImageEditorView imageEditorView	= null;
	String			imagePath			= null;
	/**
	 * Set from the OrgDelete extra; the original file is removed only after a successful save.
	 */
	boolean			deleteOriginal		= false;
	Singleton		appState;
	/**
	 * slideMenuAlertView is replaced by a freshly inflated view on every menu tap, and the dialog
	 * and seek bar handlers read from the latest one. slideMenuView holds the sliding list.
	 */
	View			slideMenuAlertView,
					slideMenuView;
	
	/**
	 * Asks for confirmation before saving. OK encodes the canvas to PNG and starts SaveImageFile.
	 * If encoding throws, the error is logged and the dialog still closes without saving.
	 */
	private void showSaveConfirmDialog() {
		AlertDialog.Builder alertBuilder= new AlertDialog.Builder(this);
		
		alertBuilder.setTitle(getResources().getString(R.string.image_editor_sliding_2));
		alertBuilder.setMessage(getResources().getString(R.string.image_editor_sliding_3));
		alertBuilder.setPositiveButton(getResources().getString(R.string.ok),
									   new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											    try{
											    	byte[]	fileData  = imageEditorView.getDataFormatPNG();
											    	new SaveImageFile().execute(fileData); 
											    } catch (Exception e) {
    														appState.logCat("ImageEditor save error "+e.toString());
											    }
												dialog.dismiss();
											}
		});
		alertBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				   					   new DialogInterface.OnClickListener() {
		    								public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
		    								}
		});
		alertBuilder.show();
	}
	
	/**
	 * Shows a spinner, writes the PNG bytes on a background thread, then returns the JSON outcome
	 * to the caller and finishes the editor.
	 */
	public class SaveImageFile extends AsyncTask<byte[], Integer, String> {
		private ProgressDialog progressDialog;
		/**
		 * Numeric suffix tried for the output name. It is reset to 1 once a free name is found.
		 */
		private	int				fileIndex	= 1;
		
		/**
		 * Builds a name from the image's file name with a suffix before the extension. For
		 * "/a/b/photo.jpg" it tries photo_1.jpg, then photo_2.jpg if that exists, and so on. The
		 * lookahead regex splits only at the last dot, so "a.b.png" gives "a.b_1.png" and "scan"
		 * gives "scan_1". Each taken name adds one level of recursion.
		 */
		private File findAvailableFile() {
			String[] newFileName	= imagePath.split("/");
			String[] imgExt			= newFileName[newFileName.length - 1].split("\\.(?=[^.]*$)", 2);
			String changeFileNm		= imgExt[0] + "_" + fileIndex + (imgExt.length > 1 ? "." + imgExt[1] : "");
			
			File checkRenameFile	= new File(Helper.EXTERNAL_STORAGE_PATH+".Download/"+changeFileNm);
			if ( checkRenameFile.exists() ) {
				fileIndex++;
				return findAvailableFile();
			} else {
				fileIndex = 1;
				return checkRenameFile;
			} 
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			try {
				
				// Not cancelable, so the user cannot dismiss the spinner while the file is
				// written. Setup errors are only logged.
				progressDialog = new ProgressDialog(ImageEditor.this);
				
				progressDialog.setMessage("Please Wait....");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
			
			} catch (Exception e) {
				Log.d("test", "onPreExecute " + e.toString());
				e.printStackTrace();
			}
		}
		
		@Override
		protected String doInBackground(byte[]... params) {
			JSONObject editResultJSON	= new JSONObject();
			
			try {
				File saveImageFile			= findAvailableFile();	
				saveImageFile.createNewFile();
				
				// The stream is closed in finally, even if write or flush throws. Such a throw
				// then reaches the outer catch and is reported as FAILED.
				FileOutputStream fos	= new FileOutputStream(saveImageFile);
				try {
					fos.write(params[0]);
					fos.flush();
				} finally {
					fos.close();
				}
				
				editResultJSON.put("RESULT", "SUCCEED");
				editResultJSON.put("VALUE", saveImageFile.getPath());
				
			} catch (Exception e) {
				appState.logCat("ImageEditor SaveImageFile error "+e.toString());
				try {
					editResultJSON.put("RESULT", "FAILED");
					editResultJSON.put("VALUE", e.toString());
				} catch (JSONException e2) {}
			}
			return editResultJSON.toString();
		}
		
		/**
		 * Runs on the UI thread. RESULT_OK is set whether or not the save worked, so the caller
		 * must read RESULT inside "msg".
		 */
		protected void onPostExecute(String result) {
			try {
				Intent intentResult	= new Intent();
	            intentResult.putExtra("msg", result);
	            
	            setResult(RESULT_OK, intentResult);
	            imageEditorView.bitmapRecyle();
	            
	            try {
	            	// The result string is parsed back to check for SUCCEED, so a failed save
	            	// never deletes the original.
	            	if ( deleteOriginal && "SUCCEED".equals(new JSONObject(result).optString("RESULT")) )	new File(imagePath).delete();
	            } catch (Exception e) {}
	            
	            if(progressDialog.isShowing()) progressDialog.dismiss();
	            finish();
			} catch (Exception e) {}
        }
	}
	
	/**
	 * Called from every onResume, so the custom action bar is rebuilt and restyled each time.
	 * Tapping its title finishes the editor.
	 */
	public void actionbarSetting() {
		// Custom action bar
		invalidateOptionsMenu();
		ActionBar actionBar				= appState.setActionBar(this);
		
		actionBarLayout	= (LinearLayout)actionBar.getCustomView().findViewById(R.id.actionbar_layout);
		actionBarTitle	= (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
		
		actionBarTitle.setOnClickListener(this);
		
		appState.setActionBarbgColor(actionBarLayout);
		appState.setActionBarTextOption(actionBarTitle, getResources().getString(R.string.image_editor_sliding_1), true);
		actionBar.show();
	}
	
	public void createSideMenuBind() {
		// List positions map to actions as follows: 0 undo, 1 redo, 2 pen dialog, 3 eraser dialog.
		// The same string array supplies the dialog title.
		ListView	editList		= (ListView)slideMenuView.findViewById(R.id.sliding_list);		
		
		editList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,
															getResources().getStringArray(R.array.image_editor_sliding_item)));
		editList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
			    try{
			    	if ( imageEditorView != null ) {
			    		String[] menuName				= getResources().getStringArray(R.array.image_editor_sliding_item);
			    		LayoutInflater slideMenuAlertInflater    = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		// Inflated anew on each tap, so every dialog starts from the layout's
			    		// default bar values.
			    		slideMenuAlertView = slideMenuAlertInflater.inflate(R.layout.slide_menu_alert, null);
			    		
			    		LinearLayout	pencontentsLayout	    = (LinearLayout)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen);
			    		SeekBar			penContentsRedBar	    = (SeekBar)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_red);
			    		SeekBar			penContentsGreenBar		= (SeekBar)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_green);
			    		SeekBar			penContentsBlueBar		= (SeekBar)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_blue);
			    		SeekBar			penContentsSizeBar		= (SeekBar)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_size);
						
			    		penContentsRedBar.setOnSeekBarChangeListener(ImageEditor.this);
			    		penContentsGreenBar.setOnSeekBarChangeListener(ImageEditor.this);
			    		penContentsBlueBar.setOnSeekBarChangeListener(ImageEditor.this);
			    		penContentsSizeBar.setOnSeekBarChangeListener(ImageEditor.this);
			    		
			    		LinearLayout	erasercontentsLayout	= (LinearLayout)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_erase);
			    		SeekBar			erasecontentsSizeBar	= (SeekBar)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_erase_size);
			    		erasecontentsSizeBar.setOnSeekBarChangeListener(ImageEditor.this);
			    		
			    		LinearLayout	previewBase				= (LinearLayout)slideMenuAlertView.findViewById(R.id.slide_menu_alert_preview);
			    		LinearLayout	previewLine				= (LinearLayout)slideMenuAlertView.findViewById(R.id.slide_menu_alert_preview_line);
			    		ImageView		previewErase			= (ImageView)slideMenuAlertView.findViewById(R.id.slide_menu_alert_preview_erase);
			    		
			    		AlertDialog.Builder alertBuilder	= new AlertDialog.Builder(ImageEditor.this);
			    		alertBuilder.setCancelable(false);
			    		// Both buttons go to this activity's onClick(DialogInterface, int), which
			    		// acts only on the positive button.
			    		alertBuilder.setPositiveButton(getResources().getString(R.string.ok),ImageEditor.this);
			    		alertBuilder.setNegativeButton(getResources().getString(R.string.cancel),ImageEditor.this);
			    		
		                switch ( position ) {
		                	case 3:
		                		alertBuilder.setTitle(menuName[position]);
		                		alertBuilder.setView(slideMenuAlertView);
		                		
		                		// The eraser dialog shows the eraser controls and hides the pen
		                		// ones. The OK handler later tells the two modes apart by the pen
		                		// layout's visibility.
		                		erasercontentsLayout.setVisibility(View.VISIBLE);
		                		previewErase.setVisibility(View.VISIBLE);
		                		
		                		pencontentsLayout.setVisibility(View.GONE);
		                		previewLine.setVisibility(View.GONE);
		                		
		                		alertBuilder.show();
		                		break;
			                case 2:
			                	alertBuilder.setTitle(menuName[position]);
			                	alertBuilder.setView(slideMenuAlertView);
			                	
		                		pencontentsLayout.setVisibility(View.VISIBLE);
		                		previewLine.setVisibility(View.VISIBLE);
		                		previewLine.setBackgroundColor(	Color.RED);
		                		
			                	erasercontentsLayout.setVisibility(View.GONE);
		                		previewErase.setVisibility(View.GONE);
		                		
		                		alertBuilder.show();
			                	break;
			                case 1:
			                	imageEditorView.draw_redo();
			                	break;
			                case 0:
			                	imageEditorView.draw_undo();
			                	break;
		                }
			    	}
			    } catch (Exception e) {
						appState.logCat("ImageEditor sliding_list setOnItemClickListener error "+e.toString());
				}
			 }
		});
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imageeditor);
		
		appState	= (Singleton)getApplication();
		
		imagePath			= null;
		try {
			imagePath		= getIntent().getExtras().getString("ImagePath");
			deleteOriginal	= getIntent().getExtras().getBoolean("OrgDelete");
		} catch (Exception e) {
				appState.logCat("ImageEditor onCreate error "+e.toString());
		}
		
		Bitmap decodedBitmap	= null;
		// Short-circuit order matters: the null check comes before building a File, and the
		// existence check before decoding. decodedBitmap is assigned inside the condition and is
		// non-null only in the else branch.
		if ( imagePath == null || !(new File(imagePath).exists()) || (decodedBitmap = BitmapFactory.decodeFile(imagePath)) == null ) {
			JSONObject resultJSON	= new JSONObject();
			try {
				resultJSON.put("RESULT", "FAILED");
				resultJSON.put("VALUE", getResources().getString(R.string.image_editor_sliding_4));
			} catch (JSONException e) {
				appState.logCat("ImageEditor onCreate error "+e.toString());
			}
			Intent intentResult	= new Intent();
            intentResult.putExtra("msg", resultJSON.toString());
            // RESULT_OK is set even for a load failure; the failure is carried in RESULT and
            // VALUE.
            setResult(RESULT_OK, intentResult);
            finish();
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    	// Decoded bitmaps are immutable, so a mutable ARGB_8888 copy is made for drawing.
	    	Bitmap	newBitmap	= decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    	
	    	canvasLayout	= (LinearLayout)findViewById(R.id.imageeditor_canvas);
	    	imageEditorView	= new ImageEditorView(this);
	    	LinearLayout.LayoutParams params	= new	LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	    	imageEditorView.setLayoutParams(params);
	    	
	    	canvasLayout.addView(imageEditorView);
	    	imageEditorView.setBitmap(newBitmap);
	    	imageEditorView.invalidate();
	    	
			TextView canvasCancel	= (TextView)findViewById(R.id.imageeditor_canvas_cancel);
			TextView canvasSave		= (TextView)findViewById(R.id.imageeditor_canvas_save);
			
			canvasCancel.setOnClickListener(this);
			canvasSave.setOnClickListener(this);
			// slideMenuView is the list itself. createSideMenuBind's findViewById on it returns
			// the same view, because a view matches its own id.
			slideMenuView	= findViewById(R.id.sliding_list);
			createSideMenuBind();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch ( view.getId() ) {
			case R.id.actionbar_title:
				finish();
				break;
			case R.id.imageeditor_canvas_cancel:
				// Cancel returns CANCEL with RESULT_CANCELED and clears the drawing before
				// closing.
				JSONObject resultJSON	= new JSONObject();
				try {
					resultJSON.put("RESULT", "CANCEL");
					resultJSON.put("VALUE", "");
				} catch (Exception e) {}
				Intent intentResult	= new Intent();
	            intentResult.putExtra("msg", resultJSON.toString());
	            setResult(RESULT_CANCELED, intentResult);
				imageEditorView.draw_clear();
				finish();
				break;
			case R.id.imageeditor_canvas_save:
				showSaveConfirmDialog();
				break;
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK applies the open dialog's bars: the pen's colour and size, or the eraser's size.
		if ( which != DialogInterface.BUTTON_POSITIVE )	return;
		// Pen mode applies if the pen layout is visible; otherwise the eraser size applies. For
		// example, bars 255/0/0 with size 0 give Color.rgb(255,0,0) and a size clamped up to 1.
		if ( slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen).getVisibility() == View.VISIBLE )
			imageEditorView.setPen(Color.rgb(progress(R.id.slide_menu_alert_contents_pen_red), progress(R.id.slide_menu_alert_contents_pen_green),
					progress(R.id.slide_menu_alert_contents_pen_blue)), Math.max(1, progress(R.id.slide_menu_alert_contents_pen_size)));
		else	imageEditorView.setEraser(Math.max(1, progress(R.id.slide_menu_alert_contents_erase_size)));
	}

	/**
	 * Reads the bar from the most recently inflated dialog view.
	 */
	private int progress(int seekBarId) {
		return ((SeekBar)slideMenuAlertView.findViewById(seekBarId)).getProgress();
	}

	/**
	 * Mirrors each bar's value into its label; for example, moving the red bar to 128 shows "128".
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			switch ( seekBar.getId()  ) {
				case R.id.slide_menu_alert_contents_pen_red:
						((TextView)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_red_text)).setText(Integer.toString(progress));
					break;
				case R.id.slide_menu_alert_contents_pen_green:
						((TextView)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_green_text)).setText(Integer.toString(progress));
					break;
				case R.id.slide_menu_alert_contents_pen_blue:
						((TextView)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_blue_text)).setText(Integer.toString(progress));
					break;
				case R.id.slide_menu_alert_contents_pen_size:
						((TextView)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_pen_size_text)).setText(Integer.toString(progress));
					break;

				case R.id.slide_menu_alert_contents_erase_size:
					((TextView)slideMenuAlertView.findViewById(R.id.slide_menu_alert_contents_erase_size_text)).setText(Integer.toString(progress));
					break;
			}
		} catch (Exception e) {
					appState.logCat("ImageEditor onProgressChanged error "+e.toString());
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override 
	protected void onRestart() {
		super.onRestart();
		// When the shared exit_app flag is set, the editor closes as soon as it is restarted.
		if ( appState.exit_app ) finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Called before actionbarSetting on each resume.
		appState.getPreference();
		actionbarSetting();
	}
}
