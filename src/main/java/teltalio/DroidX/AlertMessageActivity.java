/*
 * Shows a warning or exit dialog over the lock screen, chosen by the intent's "action" extra.
 * Confirming either dialog stops the DroidXApkManager service, sends the task to the back and
 * finishes this activity. The exit variant also kills the whole process.
 */
package teltalio.DroidX;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import net.melvivio.droidx3.manager.apk.DroidXApkManager;

public class AlertMessageActivity extends Activity {

	/**
	 * Dialog for action 2. Confirming stops the service and closes this activity, but the app
	 * process keeps running.
	 */
	private void showWarningDialog(String msg) {
		AlertDialog.Builder alert_dlg = new AlertDialog.Builder(this);
		alert_dlg.setTitle("경고");
		alert_dlg.setMessage(msg);
		alert_dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 가디언 서비스 종료
				DroidXApkManager.getInstance().stopService();

				// 어플을 종료함
				moveTaskToBack(true);
				finish();
			}
		});
		alert_dlg.show();
	}
	private void showExitDialog(String msg) {
		AlertDialog.Builder alert_dlg = new AlertDialog.Builder(this);
		alert_dlg.setTitle("경고");
		alert_dlg.setMessage(msg);
		alert_dlg.setPositiveButton("종료", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 가디언 서비스 종료
				DroidXApkManager.getInstance().stopService();

				// 어플을 종료함
				moveTaskToBack(true);
				finish();


				// Kills the process after finish(), so any other activities of the app end as
				// well, unlike in the warning dialog.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		alert_dlg.show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TEST", "AlertMessageDialog onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With these flags the dialog can appear, and wake the screen, even while the device is
		// locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		
		// Defaults to 0 when the extra is missing. Any value other than 1 or 2 shows no dialog and
		// leaves this empty, untitled activity open.
		int action = getIntent().getIntExtra("action", 0);
		
		// 1: 종료, 2: 경고
		switch(action){
		case 1:
			showExitDialog(getIntent().getStringExtra("msg"));
			break;
		case 2:
			showWarningDialog(getIntent().getStringExtra("msg"));
			break;
		}

	}
}
