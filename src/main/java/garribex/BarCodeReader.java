/*
 * Runs a ZXing barcode scan as soon as the activity is created and handles the scanned text when
 * the scanner returns. In web-view mode, the contents go into the static Helper.WEB_BARCODE_CODE
 * for other code to read. Otherwise, non-empty contents are opened as a page in
 * SubFragmentActivity with a fixed set of bundle options. Every branch of onActivityResult ends by
 * finishing this activity.
 */
package garribex;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import main_group.SubFragmentActivity;

import teltalio.Helper;
import teltalio.Singleton;

public class BarCodeReader extends FragmentActivity {
	
	Singleton	appSingleton;
	boolean		webViewType;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The shared fragment reference on the application object is cleared before any result is
		// handled.
		appSingleton.fragment		= null;
		IntentResult scanfResult	= IntentIntegrator.parseActivityResult(requestCode, resultCode, intent); 
		
        if (resultCode == RESULT_OK){ 
        	if ( webViewType ) {
        		Helper.WEB_BARCODE_CODE	= scanfResult.getContents();
        		finish();
    		} else {
    			String codeURL	= scanfResult.getContents();
    			// Empty scan contents close the screen without opening a page.
    			if ( codeURL.equals("") )	finish(); 
        		else {
		        	Bundle contentsData = new Bundle();
		        	
					contentsData.putString("PageURL",		codeURL);
					contentsData.putString("WEBVIEW_MODE",	Helper.WEBBROWSER_BARCODEBROWSER_MODE);
					contentsData.putString("TabVisible",	"N");	
					contentsData.putString("DBType", 		"Y");
					contentsData.putString("Zoom", 			"Y");
					contentsData.putString("Oracle", 		"NO_BI_Menu");
		        	
					Intent subFragmentActivity = new Intent(this, SubFragmentActivity.class);
					subFragmentActivity.putExtras(contentsData);
					// FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity's onUserLeaveHint
					// from firing when the page opens.
					subFragmentActivity.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(subFragmentActivity);
					
					finish();
        		}
    		}
		} else {
			finish();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appSingleton	= (Singleton)getApplication();
		// Requires an extras bundle on the launching intent. A missing WebViewType key reads as
		// false.
		webViewType		= getIntent().getExtras().getBoolean("WebViewType");
		IntentIntegrator barcodeSetup	= new IntentIntegrator(this);
		barcodeSetup.setBeepEnabled(true);
		barcodeSetup.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		barcodeSetup.setOrientationLocked(true);
		// Starts the scanner activity; its outcome comes back through onActivityResult above.
		barcodeSetup.initiateScan();
	}
}
