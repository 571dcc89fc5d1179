package com.zalvara.exafe.keysec.feedback;

import android.content.Context;
import android.media.AudioManager;

/**
 * Key-click sound of the keypads, played through the system sound effects (no permission needed).
 * A keypad calls init, setContext and load when it is built, then onKeyInput for each key it
 * handles.
 */
public class KeypadFeedback {
	private static AudioManager audioManager;

	/** Drops the sound effects of an earlier keypad. */
	public static void init() {
		if (audioManager != null) {
			audioManager.unloadSoundEffects();
		}
		audioManager = null;
	}

	public static void setContext(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void load() {
		if (audioManager != null) {
			audioManager.loadSoundEffects();
		}
	}

	public static void onKeyInput() {
		if (audioManager != null) {
			audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	}
}
