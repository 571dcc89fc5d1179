package com.zalvara.exafe.enc.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;

import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.enc.common.license.LicenseManager;

import org.bouncycastle.util.encoders.Hex;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

/**
 * String, hex, layout and window helpers shared by the SDK.
 */
public final class securityUtil {
	private static final SecureRandom random = new SecureRandom();

	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Hex text to bytes; odd length or a non-hex character is reported as an ExafeException.
	 */
	public static byte[] hexToBytes(Context context, String hex) throws ExafeException {
		if (hex == null || hex.length() % 2 != 0) {
			throw new ExafeException("invalid hex string");
		}
		try {
			return Hex.decode(hex);
		} catch (RuntimeException e) {
			throw new ExafeException("invalid hex string", e);
		}
	}

	/**
	 * Lower-case hex of the bytes; null (a failed cipher run) gives "".
	 */
	public static String bytesToHex(Context context, byte[] data) {
		return data == null ? "" : Hex.toHexString(data);
	}

	public static byte[] decode(Context context, String hex) throws ExafeException {
		return hexToBytes(context, hex);
	}

	public static String encode(Context context, byte[] data) throws ExafeException {
		if (data == null) {
			throw new ExafeException("nothing to encode");
		}
		return bytesToHex(context, data);
	}

	/**
	 * Licence verification. The tree holds no licence data, so LicenseManager stays invalid and
	 * this reports false.
	 */
	public static boolean checkLicense() throws ExafeException {
		return LicenseManager.isLicenseValid();
	}

	public static int dipToPx(Context context, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Input hint for the keypad field (shown when exafeKeysecConfig.mET_Hint_Type is LENGTH), e.g. "[6] 자리 입력" or "[4~8] 자리 입력".
	 */
	public static String getHintMessage(int min, int max) {
		if (min == max) {
			return "[" + min + "] 자리 입력";
		}
		return "[" + min + "~" + max + "] 자리 입력";
	}

	public static String maskString(int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	/**
	 * count distinct random positions from 0 to range - 1, in ascending order.
	 */
	public static ArrayList randomUniqueIndices(int count, int range) {
		ArrayList<Integer> all = new ArrayList<Integer>();
		for (int i = 0; i < range; i++) {
			all.add(i);
		}
		Collections.shuffle(all, random);
		ArrayList<Integer> picked = new ArrayList<Integer>(all.subList(0, count));
		Collections.sort(picked);
		return picked;
	}

	/**
	 * Merges a and b into one list of size a + b, putting b's elements, in order, at the positions
	 * listed in idx and a's elements in the remaining positions.
	 */
	public static ArrayList insertAtIndices(ArrayList a, ArrayList b, ArrayList idx) {
		ArrayList result = new ArrayList();
		int ai = 0;
		int bi = 0;
		int total = a.size() + b.size();
		for (int pos = 0; pos < total; pos++) {
			if (idx.contains(pos) && bi < b.size()) {
				result.add(b.get(bi++));
			} else {
				result.add(a.get(ai++));
			}
		}
		return result;
	}

	/**
	 * Sets FLAG_SECURE, so the window cannot be captured.
	 */
	public static void setAllowScreenCapture(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * Clears FLAG_SECURE again.
	 */
	public static void setDisAllowScreenCapture(Activity activity) {
		if (activity != null) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
}
