/*
 * On success each callback starts the next DroidXApkManager step, so init, update, rooting check
 * and malware scan are chained entirely through callbacks, and the three icons are ticked in that
 * order. The listener holds the runner Activity and its views and writes to them directly, which
 * Android allows only on the main thread.
 */
package teltalio.DroidX;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

import login_group.Intro;
import main_group.MainFragmentActivity;
import net.lanritra.korchampass.R;
import net.melvivio.droidx3.manager.DroidXCallbackListenerV2;
import net.melvivio.droidx3.manager.apk.DroidXApkManager;

/**
 * Runs the DroidX start checks in turn (init, engine update, rooting check, malware scan) and shows
 * their progress on the runner screen. Rooting ends the app and malware warns, through
 * AlertMessageActivity; when the checks pass, the start goes on through Intro's web service.
 */
public class DroidXServiceListener implements DroidXCallbackListenerV2 {

	private final ProgressBar progressBar;
	private final TextView infoTextView;
	private final ImageView updateCheckIcon;
	private final ImageView systemCheckIcon;
	private final ImageView malwareCheckIcon;
	private final Activity activity;

	public DroidXServiceListener(ProgressBar progressBar, TextView infoTextView, ImageView updateCheckIcon,
			ImageView systemCheckIcon, ImageView malwareCheckIcon, Activity activity) {
		this.progressBar = progressBar;
		this.infoTextView = infoTextView;
		this.updateCheckIcon = updateCheckIcon;
		this.systemCheckIcon = systemCheckIcon;
		this.malwareCheckIcon = malwareCheckIcon;
		this.activity = activity;
	}

	private void showInfo(String text) {
		infoTextView.setText(text);
	}

	/**
	 * The alert screen gets its kind in the extra "action" (1 here for rooting, 2 for malware) and
	 * its text in "msg".
	 */
	private void showAlert(int action, String msg) {
		Intent intent = new Intent(activity, AlertMessageActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("msg", msg);
		activity.startActivity(intent);
	}

	/** The checks are done: Intro asks the server for the menu and opens the main screen. */
	private void finishChecks() {
		// The runner is finished first. Intro.activity is static, so the web service runs only if
		// it still holds a live Intro; otherwise the main screen opens in a new task.
		activity.finish();
		if (Intro.activity instanceof Intro && !Intro.activity.isFinishing()) {
			((Intro) Intro.activity).introWebService();
		} else {
			Intent mainIntent = new Intent(activity, MainFragmentActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(mainIntent);
		}
	}

	@Override
	public void callbackInit(int resultCode) {
		// resultCode is not checked, so the engine update runs whatever init returned.
		showInfo("초기화 완료, 엔진 업데이트 중");
		DroidXApkManager.getInstance().runUpdate();
	}

	@Override
	public void callbackUpdate(int resultCode) {
		// The update result is not checked either; the rooting check always follows.
		updateCheckIcon.setImageResource(R.drawable.sample_check);
		showInfo("시스템 검사 중");
		DroidXApkManager.getInstance().runRootingCheck();
	}

	@Override
	public void callbackRoot(int resultCode) {
		// Any nonzero code counts as rooted. The chain stops here, so the malware scan never
		// starts and finishChecks is never reached.
		if (resultCode != 0) {
			showAlert(1, "루팅된 단말기에서는 앱을 사용할 수 없습니다.");
			return;
		}
		systemCheckIcon.setImageResource(R.drawable.sample_check);
		showInfo("악성코드 검사 중");
		DroidXApkManager.getInstance().runMalwareScan();
	}

	@Override
	public void callbackMalware(int resultCode) {
		// A plain malware result is treated as a type 1 result with no map, so it also ticks the
		// icon and ends the checks.
		callbackMalwareResult(1, resultCode, null);
	}

	@Override
	public void callbackRealTimeMalware(int resultCode) {
		// Real-time detections only warn; they tick no icon and do not end the checks.
		if (resultCode > 0) {
			showAlert(2, "악성코드가 발견되었습니다.");
		}
	}

	@Override
	public void callbackMalwareResult(int type, int resultCode, Map resultMap) {
		// A positive code or a non-empty map raises the alert. For example, code 0 with a map
		// keyed "a.apk" still alerts and lists [a.apk].
		if (resultCode > 0 || (resultMap != null && !resultMap.isEmpty())) {
			showAlert(2, "악성코드가 발견되었습니다.\n" + (resultMap != null ? resultMap.keySet() : ""));
		}
		// Type 2 results stop after the alert. Any other type, including 1 from callbackMalware,
		// goes on to finish the checks even after an alert.
		if (type == 2) {
			return;
		}
		malwareCheckIcon.setImageResource(R.drawable.sample_check);
		showInfo("검사 완료");
		finishChecks();
	}

	@Override
	public void callbackNotificationPermissoinStatus(int resultCode) {
		showInfo("알림 권한 상태: " + resultCode);
	}

	@Override
	public void updateProgress(int percent, String info) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(percent);
		showInfo(percent + "% " + info);
	}

	@Override
	public void measureUpdateEngine(String info) {
		showInfo(info);
	}

	@Override
	public void callbackEngineVersion(String[] engineNames, String[] engineVersions) {
		StringBuilder text = new StringBuilder();
		// The loop runs over engineNames. A shorter engineVersions throws
		// ArrayIndexOutOfBoundsException, and extra versions are ignored.
		for (int i = 0; i < engineNames.length; i++) {
			text.append(engineNames[i]).append(' ').append(engineVersions[i]).append('\n');
		}
		showInfo(text.toString());
	}
}
