/*
 * Runs the DroidX service when the screen opens. onCreate binds the progress and check views into
 * a DroidXServiceListener, then calls startDroidXService. That method creates or reuses the
 * DroidXApkManager singleton and either restarts the service or requests installation. When the
 * installation screen returns, onActivityResult starts the service if it is now installed, or else
 * kills the process. onRestart starts the service again if it has stopped.
 */
package teltalio.DroidX;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.lanritra.korchampass.R;
import net.melvivio.droidx3.manager.apk.DroidXApkManager;

public class DroidXServiceActivity extends Activity {

	private ProgressBar progressBar = null;
	private TextView infoTextView = null;
	private ImageView updateCheckIcon = null;
	private ImageView systemCheckIcon = null;
	private ImageView malwareCheckIcon = null;

	private DroidXApkManager apkManager = null;
	private DroidXServiceListener listener = null;

	/**
	 * Bound to the main looper, so the delayed runnable posted in onRestart runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 가디언 서비스 시작 (미설치 시 설치 요청)
	 */
	private void startDroidXService() {

		// A null from the no-argument getInstance means no manager exists yet. It is then created
		// with the application context and configured once. listener must already be built, which
		// onCreate ensures.
		if (DroidXApkManager.getInstance() == null) {
			// 초기화 및 콜백 리스너 설정
			apkManager = DroidXApkManager.getInstance(getApplicationContext());
			apkManager.setNotificationUse(true);
			apkManager.setDXCallbackListener(listener);
			apkManager.setLogView(true);
			apkManager.setIntroView(false);
			apkManager.setUpdateMaxTime(5000);
			apkManager.setDefaultRemoveDialogMode(false);
		} else if (apkManager == null) {
			// 기존 인스턴스 사용
			apkManager = DroidXApkManager.getInstance();
		}

		// 가디언 설치여부를 체크하여 서비스를 시작한다
		if (apkManager.getInstalled()) {

			// A running service is stopped before startService, so every call begins a fresh run.
			if (apkManager.chkProc()) {
				// 동작중이면 중지 시킨다
				apkManager.stopService();
			}
			apkManager.startService();

		} else {
			// Requests installation through this activity. The result comes back through
			// onActivityResult, which calls this method again on success.
			apkManager.setInstall(this);
		}
	}

	/**
	 * 설치 화면에서 돌아왔을 때 설치되었으면 서비스를 시작하고, 아니면 앱을 종료한다
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// apkManager is set here only because onCreate has already run startDroidXService.
		if (apkManager.getInstalled()) {
			// 설치 성공 후 가디언 실행
			startDroidXService();
		} else {

			moveTaskToBack(true);
			finish();

			// Without the installed component the app does not continue, so the process is killed
			// after finishing.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_droidxrunner);

		// 화면 정보 가져오기
		progressBar = (ProgressBar) findViewById(R.id.progress_sample_progress);
		infoTextView = (TextView) findViewById(R.id.tv_sample_infoline);
		updateCheckIcon = (ImageView) findViewById(R.id.img_sample_update_check);
		systemCheckIcon = (ImageView) findViewById(R.id.img_sample_system_check);
		malwareCheckIcon = (ImageView) findViewById(R.id.img_sample_malware_check);

		// Built before startDroidXService so the manager receives a non-null callback when it is
		// first configured.
		listener = new DroidXServiceListener(progressBar, infoTextView, updateCheckIcon, systemCheckIcon, malwareCheckIcon, this);

		// 가디언 서비스 시작
		startDroidXService();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Checks 100 ms after the activity comes back to the foreground. The service is restarted
		// only if a manager exists and it reports no running process.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (apkManager != null && !apkManager.chkProc()) {
					// 모니터링 중지되면 서비스를 재동작시킨다
					startDroidXService();
				}
			}
		}, 100L);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
