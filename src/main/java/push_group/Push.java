/*
 * Shows a pushed message in a non-cancelable dialog over the lock screen, waking the screen if
 * needed. onCreate reads TITLE and MSG from the launching intent's extras, shows the dialog placed
 * above center and starts a ten-second timer. Either the dialog's confirm button or the end of the
 * timer calls popupFinish, which clears the wake flags and finishes the activity.
 */
package push_group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import net.lanritra.korchampass.R;

import teltalio.Singleton;

public class Push extends AppCompatActivity {
	Singleton appSingleton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appSingleton = (Singleton) getApplicationContext();

		try {
			// SHOW_WHEN_LOCKED and TURN_SCREEN_ON let the activity appear on a locked, dark
			// screen; KEEP_SCREEN_ON holds the screen on while it is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
			// The wake lock is taken only when the screen is off and is released by its 5000 ms
			// timeout; ON_AFTER_RELEASE keeps the screen lit a little longer.
			if (!pm.isScreenOn())
				wakeLock.acquire(5000);

			setContentView(R.layout.push);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// The TITLE and MSG extras are required. With no extras, getExtras() returns null, the
			// exception is caught below and no dialog appears.
			View layout = inflater.inflate(R.layout.push_notification, null);
			
			((TextView) layout.findViewById(R.id.push_title)).setText(getIntent().getExtras().getString("TITLE"));
			((TextView) layout.findViewById(R.id.push_msg)).setText(getIntent().getExtras().getString("MSG"));

			((TextView) layout.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupFinish();
				}
			});

			AlertDialog.Builder dialogView = new AlertDialog.Builder(this);
			dialogView.setView(layout);
			// Not cancelable, so neither back nor an outside touch closes it; only btnYes or the
			// timer does.
			dialogView.setCancelable(false);

			AlertDialog dialog = dialogView.show();

			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(0));
			WindowManager.LayoutParams lp = window.getAttributes();

			Rect displayRectangle = new Rect();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			// Offset from center: with a frame bottom of 1920, y = -960 + 480 = -480, lifting the
			// dialog by a quarter of that height.
			lp.y = -(displayRectangle.bottom / 2) + ((displayRectangle.bottom / 2) / 2);
			window.setAttributes(lp);

			// getIdentifier returns 0 when the platform has no titleDivider id, and the lookup
			// then finds nothing, hence the null check.
			View dialogDivider = window.findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
			if (dialogDivider != null) {
				dialogDivider.setBackgroundColor(Color.TRANSPARENT);
			}

			// Runs 10 s in total, with ticks every second that do nothing; only onFinish acts.
			CountDownTimer mCountDown = new CountDownTimer(10000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					popupFinish();
				}
			}.start();
		}
		catch(Exception e){
			appSingleton.logCat("Push [ERROR] : "+e.toString());
		}
	}



	public void popupFinish() {
		// KEEP_SCREEN_ON stays set; finish() ends the window anyway.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.finish();
	}
}
