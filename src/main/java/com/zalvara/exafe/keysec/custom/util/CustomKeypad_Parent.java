/*
 * Base class for the custom keypads that turns key actions into calls on the shared
 * CustomKeypadControl singleton. Each change is reported to an IKeyPadInputResult as a status
 * string plus the current length. Subclasses draw the UI through the abstract on… hooks.
 * confirmInput checks the length, unmasks the value and, for keysec type 3, tries end-to-end
 * encryption before reporting OK or an error. The start, show, reset and stop methods set the
 * static control flags and the showing state around the matching hook.
 */
package com.zalvara.exafe.keysec.custom.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.common.exception.handler.ErrorHandler;
import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.common.manager.Manager_Pref;
import com.zalvara.exafe.config.exafeKeysecConfig;
import com.zalvara.exafe.e2e.api.E2EApiManager;
import com.zalvara.exafe.enc.common.license.LicenseManager;
import com.zalvara.exafe.enc.util.securityUtil;
import com.zalvara.exafe.keysec.api.IKeyPadInputResult;

/**
 * キーパッドの共通処理。
 */
public abstract class CustomKeypad_Parent {

	/**
	 * キーパッドを表すビュー。
	 */
	protected View view;

	/**
	 * コンテキスト。
	 */
	public Context context;

	/**
	 * アクティビティ。
	 */
	private Activity activity;

	/**
	 * 画面サイズ（幅）。
	 */
	protected int screenWidth;

	/**
	 * 画面サイズ（高さ）。
	 */
	protected int screenHeight;

	/**
	 * 入力結果のリスナ。
	 */
	protected IKeyPadInputResult inputResult;

	/**
	 * キーパッド表示フラグ。
	 */
	private boolean showing = false;

	/**
	 * キーパッドのコントロール。
	 */
	private CustomKeypadControl control;

	/**
	 * 入力値を保持するオブジェクト。
	 */
	private TextBuffer keypadData;

	/**
	 * 最小文字列長。
	 */
	public int minSize;

	/**
	 * 最大文字列長。
	 */
	public int maxSize;

	/**
	 * コンストラクタ。
	 */
	public CustomKeypad_Parent() {
		// initConfig is abstract and called here before any subclass field initializer or
		// constructor body runs, so subclass fields are still at their defaults. init calls it
		// again later.
		control = CustomKeypadControl.getInstance();
		keypadData = new TextBuffer();
		exafeKeysecConfig.KeypadUIType _UiType = Manager_Pref.E_Keypad_UI_Type.get();
		exafeKeysecConfig.initUIType(_UiType);
		initScreenSize();
		initConfig();
	}

	/**
	 * 画面サイズを初期化する。
	 */
	private void initScreenSize() {
		screenWidth = Tool_App.getDisplayWidth();
		screenHeight = Tool_App.getDisplayHeight();
	}

	/**
	 * キーパッド実装メソッド：設定を初期化する。
	 */
	public abstract void initConfig();

	/**
	 * キーパッドの文字を追加する。
	 * 
	 * @param input
	 *            追加文字
	 */
	public final void addInputChar(String input) {
		// Compares the control's count with maxSize. With maxSize 6 and six characters, the
		// listener gets "Input length Error" and the count stays 6.
		if (control.m_nInputLength < maxSize) {
			control.addChar(input);
			// Keeps later reads during typing from wiping the buffer, and marks the value current
			// so a read does not set mDataExchange.
			CustomKeypadControl.mKeyInputClear = false;
			CustomKeypadControl.setKeyPadValueCurrent(true);
			inputResult.onKeyPadInputResult("*", CustomKeypadControl.m_nInputLength);
		} else {
			inputResult.onKeyPadInputResult("Input length Error", control.m_nInputLength);
		}

	}

	/**
	 * キーパッドの文字を削除する。
	 */
	public final void deleteInputChar() {
		// Nothing to delete, so the listener gets an empty status with length 0 and the control is
		// untouched.
		if (control.m_nInputLength <= 0) {
			inputResult.onKeyPadInputResult("", control.m_nInputLength);
			return;
		}

		control.delChar();
		inputResult.onKeyPadInputResult("", CustomKeypadControl.m_nInputLength);
	}

	/**
	 * 全ての文字を削除する。
	 */
	public final void clearInput() {
		// Wipes the buffers, draws a new mask and reports length 0.
		CustomKeypadControl.clearChar();
		inputResult.onKeyPadInputResult("", CustomKeypadControl.m_nInputLength);
	}

	/**
	 * Configの更新。
	 */
	public void configurationChanged() {
		// Screen size is refreshed before the subclass hook so the hook sees the new dimensions.
		initScreenSize();
		onConfiguration();
	}

	/**
	 * キーパッド実装メソッド：Configの更新。
	 */
	public abstract void onConfiguration();

	/**
	 * キーパッドをキャンセルする。
	 */
	public final void cancelInput() {
		// Same wipe as clearInput, but the listener receives "CANCEL".
		CustomKeypadControl.clearChar();
		inputResult.onKeyPadInputResult("CANCEL", CustomKeypadControl.m_nInputLength);
	}

	/**
	 * キーパッドを確定する。
	 */
	public final void confirmInput() {

		// This order matters. The read must not wipe, the non-current flag makes the read set
		// mDataExchange, and buttonOKDataChange restores the masked bytes so getKeyPadStr unmasks
		// them exactly once.
		CustomKeypadControl.mKeyInputClear = false;
		CustomKeypadControl.setKeyPadValueCurrent(false);
		CustomKeypadControl.buttonOKDataChange();

		String data = control.getKeyPadStr();

		String result = "";
		// With minSize 4, maxSize 8 and 3 characters, this is an error. Re-masking inputBuffer and
		// clearing the exchange flag lets typing continue on the same input.
		if (minSize > data.length() || maxSize < data.length()) {
			CustomKeypadControl.buttonOKDataChange();
			CustomKeypadControl.setKeyPadValueCurrent(true);
			CustomKeypadControl.setKeyPadValueExchageFlag(false);
			result = "Input length Error";
		} else {
			// A valid value leaves mKeyInputClear true, so the next getKeyPadValue read wipes the
			// buffers.
			CustomKeypadControl.mKeyInputClear = true;
			result = "OK";
		}

		if (data.length() != 0
				&& CustomKeypadControl.mKeysecType == 3) {
			// Encryption failures are logged, the input is restored, and the listener gets an error
			// instead of OK.
			if (LicenseManager.getCheckE2EFlag() && LicenseManager.getCheckKeysecFlag() == 3) {
				// Runs only for non-empty type 3 input when both license checks pass. Otherwise
				// the stored encrypted value is left as it was.
				try {
					String encryptedData = E2EApiManager.e2eEncrypt(context,
							data);
					control.setEncKeyPadValue(encryptedData);
				} catch (ExafeException e) {
					LogManager.printStackTrace(e);
					// Only an OK result becomes "Encryption Error", and a length error keeps its
					// own message.
					if ("OK".equals(result)) {
						CustomKeypadControl.buttonOKDataChange();
						CustomKeypadControl.setKeyPadValueCurrent(true);
						CustomKeypadControl.setKeyPadValueExchageFlag(false);
						CustomKeypadControl.mKeyInputClear = false;
						result = "Encryption Error";
					}
				}
			}
		}

		inputResult.onKeyPadInputResult(result, CustomKeypadControl.m_nInputLength);
	}

	/**
	 * 入力値を保持するオブジェクトを取得する。
	 * 
	 * @return 入力値を保持するオブジェクト
	 */
	public TextBuffer getKeypadData() {
		return keypadData;
	}

	/**
	 * 最大文字列長を取得する。
	 * 
	 * @return 最大文字列長
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * 最小文字列長を取得する。
	 * 
	 * @return 最小文字列長
	 */
	public int getMinSize() {
		return minSize;
	}

	/**
	 * キーパッドを非表示にする。
	 */
	public void hideKeyPad() {
		onHideKeyPad();
	}

	/**
	 * キーパッド実装メソッド：キーパッドを非表示にする。
	 */
	public abstract void onHideKeyPad();

	/**
	 * キーパッドの初期。
	 */
	public void init() {
		initConfig();
	}

	/**
	 * キーパッドのリセット。
	 */
	public void resetKeypad() {
		// Each license failure builds an ExafeException with its code, and the catch below
		// discards it, so the reset runs regardless. Flag 0 gives 2007, flag 1 with type 2 or 3
		// gives 2009, and flag 2 with type 3 gives 2009.
		boolean isLicenseValid = LicenseManager.isLicenseValid();
		try {
			if(!isLicenseValid){
				throw new ExafeException(context, 1301, ErrorHandler.getErrorMessage(1301));
			}else{
				if (LicenseManager.getCheckKeysecFlag() == 0) {
					throw new ExafeException(context, 2007, ErrorHandler.getErrorMessage(2007));
				} else if (LicenseManager.getCheckKeysecFlag() == 1) {
					if (CustomKeypadControl.mKeysecType == 2 || CustomKeypadControl.mKeysecType == 3) {
						throw new ExafeException(context, 2009, ErrorHandler.getErrorMessage(2009));
					}
				} else if (LicenseManager.getCheckKeysecFlag() == 2) {
					if (CustomKeypadControl.mKeysecType == 3) {
						throw new ExafeException(context, 2009, ErrorHandler.getErrorMessage(2009));
					}
				}
			}
		} catch (ExafeException e) {
		}

		// Resets the read flags and cached string but not the entered characters or their count.
		CustomKeypadControl.mKeyInputClear = false;
		CustomKeypadControl.mDataExchange = false;
		CustomKeypadControl.setKeyPadValue();
		onResetKeypad();
	}

	/**
	 * キーパッド実装メソッド：キーパッドのリセット。
	 */
	public abstract void onResetKeypad();

	/**
	 * キーパッドに値をセットする。
	 * 
	 * @param data
	 *            値
	 */
	public void setKeypadData(String data) {
		// Appends to the TextBuffer, which is separate from the character count kept in
		// CustomKeypadControl.
		keypadData.append(data);
	}

	/**
	 * WebViewの場合の呼び出し。
	 * 
	 * @param isWebViewOnly
	 *            WebViewかどうか
	 */
	public void setWebViewMode(boolean isWebViewOnly) {
	}

	/**
	 * キーパッドを表示する。
	 */
	public void showKeyPad() {
		// Same flag reset as resetKeypad. showing is set after the hook runs.
		CustomKeypadControl.mKeyInputClear = false;
		CustomKeypadControl.mDataExchange = false;
		CustomKeypadControl.setKeyPadValue();
		onShowKeypad();
		showing = true;
	}

	/**
	 * キーパッド実装メソッド：キーパッドを表示する。
	 */
	public abstract void onShowKeypad();

	/**
	 * キーパッドの起動。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public void startKeypad(Context context) {
		// A license-check exception is ignored here, and the validity test below decides whether
		// the keypad starts.
		try{
			securityUtil.checkLicense();
		}catch (ExafeException e) {
		}


		if(LicenseManager.isLicenseValid() == true){
			this.context = context;
			// The context must be an Activity. FLAG_SECURE keeps the window out of screenshots and
			// non-secure displays.
			this.activity = (Activity) context;
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SECURE);
			activity.getWindowManager();
			// An already visible keypad is stopped first, so its onStopKeyPad hook runs before the
			// restart.
			if (showing) {
				stopKeyPad();
			}
			// Starts every session with empty buffers and a new mask.
			CustomKeypadControl.clearChar();
			onStartKeypad();
			showing = true;
		}else{
			// With an invalid license nothing starts: context is not stored, showing stays
			// unchanged, and the built exception is discarded.
			try {
				throw new ExafeException(context, 1301, ErrorHandler.getErrorMessage(1301));
			} catch (ExafeException e) {
			}
		}
	}

	/**
	 * キーパッド実装メソッド：キーパッドの起動。
	 */
	public abstract void onStartKeypad();

	/**
	 * キーパッドの停止。
	 */
	public void stopKeyPad() {
		// Repeated calls are no-ops, so onStopKeyPad runs once per shown keypad.
		if (!showing) {
			return;
		}
		showing = false;
		onStopKeyPad();
	}

	/**
	 * キーパッド実装メソッド：キーパッドの停止。
	 */
	public abstract void onStopKeyPad();

}
