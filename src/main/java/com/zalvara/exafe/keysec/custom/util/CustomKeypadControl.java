/*
 * Keeps the entered keypad characters in static buffers, XORing each byte with a mask from
 * CipherHelper.generateRandomKey, and turns them back into a value on demand. addChar writes the
 * masked byte into both inputBuffer and shadowBuffer. delChar and buttonOKDataChange copy
 * shadowBuffer back over inputBuffer. getKeyPadValue unmasks inputBuffer in place unless
 * mDataExchange is set, copies the bytes out, and clears everything when mKeyInputClear is true.
 * The string getters then return plain text, a SHA-256 hash or a stored encrypted string depending
 * on mKeysecType and license flags, caching it in lastValue.
 */
package com.zalvara.exafe.keysec.custom.util;

import android.content.Context;

import com.zalvara.exafe.common.log.LogManager;
import com.zalvara.exafe.enc.common.crypto.CipherHelper;
import com.zalvara.exafe.enc.common.license.LicenseManager;

public class CustomKeypadControl {
	/**
	 * Picks the output in getKeyPadValueResult: 1 gives plain text, 2 gives the hash, and 3 gives
	 * the stored encrypted value.
	 */
	public static int mKeysecType = 1;
	/**
	 * When true, getKeyPadValue wipes the buffers and draws a new mask after copying the value
	 * out.
	 */
	public static boolean mKeyInputClear = true;
	/**
	 * When true, getKeyPadValue copies inputBuffer without XORing it, treating it as already
	 * unmasked.
	 */
	public static boolean mDataExchange = false;
    private static boolean logoutStatus = true;
    private static boolean valueCurrent;

	private String encryptedValue = "";
	public byte[] m_btInputValueData;

	public boolean TYPE_B_SET_FINISH = true;
	public int TYPE_B_MIN_LEN = 0;
	public int TYPE_B_MAX_LEN = 0;

	private static CustomKeypadControl instance = null;
	private static final int BUFFER_SIZE = 256;
	/**
	 * Capacity is 256 bytes, so m_nInputLength must stay below BUFFER_SIZE for addChar's indexing
	 * to stay in range.
	 */
	private static byte[] inputBuffer = new byte[BUFFER_SIZE];
	private static byte[] shadowBuffer = new byte[BUFFER_SIZE];

	private static byte[] xorKey = new byte[BUFFER_SIZE];
	/**
	 * Static count of entered characters, shared by every instance and by the keypads.
	 */
	public static int m_nInputLength=0;
	private static String lastValue = null;

	/**
	 * Keeps only the first byte of the string's default-charset encoding, and an empty string
	 * throws ArrayIndexOutOfBoundsException. For example, "1" (0x31) with mask byte 0x0F at index
	 * 0 is stored as 0x3E.
	 */
	public void addChar(String strKey) {
		byte[] tmpKey = strKey.getBytes();
		inputBuffer[m_nInputLength] = (byte) (tmpKey[0] ^ xorKey[m_nInputLength]);
		shadowBuffer[m_nInputLength] = (byte) (tmpKey[0] ^ xorKey[m_nInputLength]);
		// Refreshes inputBuffer positions 0 to the new index from shadowBuffer, so any in-place
		// unmasking is replaced by masked bytes.
		System.arraycopy(shadowBuffer, 0, inputBuffer, 0, m_nInputLength + 1);
		m_nInputLength++;
	}

	/**
	 * Same masking as the String overload, but without refreshing inputBuffer from shadowBuffer.
	 */
	public void addChar(byte[] byteKey) {
		inputBuffer[m_nInputLength] = (byte) (byteKey[0] ^ xorKey[m_nInputLength]);
		shadowBuffer[m_nInputLength] = (byte) (byteKey[0] ^ xorKey[m_nInputLength]);
		m_nInputLength++;
	}

	/**
	 * Hashes this object's m_btInputValueData, which getKeyPadValue must already have filled.
	 */
	private String encodeValue(Context ctx) {
		String plainKeyPadValue = new String(m_btInputValueData);
		lastValue = plainKeyPadValue;
		return CipherHelper.hashSha256(ctx, plainKeyPadValue);
	}

	private static void generateXorKey() {
		xorKey = CipherHelper.generateRandomKey(BUFFER_SIZE);
	}

	/**
	 * Restores the masked bytes, plus one byte past the count. With a count of 3, indices 0 to 3
	 * are copied.
	 */
	public static void buttonOKDataChange() {
		System.arraycopy(shadowBuffer, 0, inputBuffer, 0, m_nInputLength + 1);
	}

	/**
	 * Zeroes both buffers and draws a new mask, so each fresh entry uses a different mask.
	 */
	public static void clearChar() {
		for (int index = 0; index < BUFFER_SIZE; index++) {
			inputBuffer[index] = 0;
			shadowBuffer[index] = 0;
		}

		m_nInputLength = 0;
		generateXorKey();
	}

	/**
	 * Created lazily on first call, and the first mask is generated only then.
	 */
	public static CustomKeypadControl getInstance() {
		if (instance == null) {
			instance = new CustomKeypadControl();
			generateXorKey();
		}

		return instance;
	}
	public static boolean getKeyPadValueCurrent() {
		return valueCurrent;
	}

	/**
	 * Demo trace: adding 1, 2, 3 and deleting twice leaves a count of 1, and b, c bring it back to
	 * 3. The first read unmasks "1bc", sets mDataExchange and clears the buffers. The second read
	 * therefore prints an empty value.
	 */
	public static void main(String[] args) {
		CustomKeypadControl control = CustomKeypadControl.getInstance();
		control.addChar("1".getBytes());
		control.addChar("2".getBytes());
		control.addChar("3".getBytes());

		control.delChar();
		control.delChar();

		control.addChar("b".getBytes());
		control.addChar("c".getBytes());

		CustomKeypadControl data = new CustomKeypadControl();

		control.getKeyPadValue(data);

		System.out.println("PLAIN 1=[" + new String(data.m_btInputValueData)
				+ "]");

		control.getKeyPadValue(data);
		System.out.println("PLAIN 2=[" + new String(data.m_btInputValueData)
				+ "]");
		control.setKeyPadValueCurrent(true);
	}

	/**
	 * Drops only the cached string, and the buffered characters are untouched.
	 */
	public static void setKeyPadValue() {
		lastValue = null;
	}
	public static void setKeyPadValueCurrent(boolean current) {
		valueCurrent = current;
	}
	public static void setKeyPadValueExchageFlag(boolean exchage) {
		mDataExchange = exchage;
	}

	/**
	 * Deleting only lowers the count. At zero, clearChar also draws a new mask; otherwise count+1
	 * bytes are restored, so 3→2 copies indices 0 to 2.
	 */
	public void delChar() {
		if (m_nInputLength > 0) {
			m_nInputLength--;
			if (m_nInputLength == 0) {
				clearChar();
			} else {
				System.arraycopy(shadowBuffer, 0, inputBuffer, 0,
						m_nInputLength + 1);
			}
		}
	}

	/**
	 * Zeroes this object's copied-out plaintext bytes in place and does nothing when none were
	 * copied.
	 */
	public void erase() {
		if (m_btInputValueData != null) {
			for (int nEraceCnt = 0; nEraceCnt < m_btInputValueData.length; nEraceCnt++) {
				m_btInputValueData[nEraceCnt] = 0x00;
			}
		}
	}

	public String getEncKeyPadValue() {
		return this.encryptedValue;
	}

	/**
	 * Returns an empty string when the license is invalid. Otherwise it reads through the
	 * singleton, which clears the buffers if mKeyInputClear is true, and hashes only when both
	 * mKeysecType and getCheckKeysecFlag are at least 2.
	 */
	public String getKeyPadMessage(Context ctx){

    	if(LicenseManager.isLicenseValid() == false){
			return "";
		}


        if (instance == null) {
            instance = new CustomKeypadControl();
        }

        instance.getKeyPadValue(instance);

        //Input data length is 0.
        if (instance.m_btInputValueData.length == 0) {
            lastValue = "";
        }
        else {
            //check keysec flag
            if ( mKeysecType >= 2 ){
                if ( LicenseManager.getCheckKeysecFlag() >= 2 ){
                    lastValue = encodeValue(ctx);
                } else {
                    String plainKeyPadValue = new String(instance.m_btInputValueData);
                    lastValue = plainKeyPadValue;
                }
            }else {
				String plainKeyPadValue = new String(instance.m_btInputValueData);
				lastValue = plainKeyPadValue;
            }
        }
        return lastValue;
    }

	/**
	 * Always returns plain text and, unlike getKeyPadMessage, does no license check.
	 */
	public String getKeyPadStr(){
		String plainKeyPadValue;

		if (instance == null) {
			instance = new CustomKeypadControl();
		}

		instance.getKeyPadValue(instance);
		plainKeyPadValue = new String(instance.m_btInputValueData);
		lastValue = plainKeyPadValue;
		return lastValue;
	}

    /**
     * Unmasking toggles inputBuffer in place, so a second XOR would re-mask it. When the value is
     * not marked current, mDataExchange is set here so later reads skip the XOR until a reset or
     * confirm error clears it.
     */
    public void getKeyPadValue(CustomKeypadControl data) {
	   if(!mDataExchange){
		   if(!getKeyPadValueCurrent()){
		      	mDataExchange = true;
		   }

		   for (int nIndex = 0; nIndex < m_nInputLength; nIndex++) {
	    		inputBuffer[nIndex] = (byte) ((inputBuffer[nIndex]) ^ (xorKey[nIndex]));
		   }
		}

    	// Copies exactly m_nInputLength bytes into the target object, so a count of zero yields an
    	// empty array.
    	data.m_btInputValueData = new byte[m_nInputLength];
    	System.arraycopy(inputBuffer, 0, data.m_btInputValueData, 0 , m_nInputLength);

    	if(mKeyInputClear){
    		clearChar();
    	}
    }

	/**
	 * Uses the live count, which is zero after a clearing read. Types 1 and 2 read
	 * m_btInputValueData from an earlier getKeyPadValue, and a type outside 1 to 3 leaves the
	 * cached value unchanged.
	 */
	public String getKeyPadValueResult(Context ctx) {
		if(LicenseManager.isLicenseValid() == false){
			return "";
		}

		if (m_nInputLength != 0) {
			if (mKeysecType == 3 ) {
				lastValue = getEncKeyPadValue();
			} else if (mKeysecType == 2) {
				lastValue = encodeValue(ctx);
			} else if (mKeysecType == 1) {
				String plainKeyPadValue = new String(
						m_btInputValueData);
				lastValue = plainKeyPadValue;
			}
		} else {
			LogManager.debug("mInputValueData is null");
			lastValue = "";
		}
		return lastValue;
	}
	
	public boolean getLogoutStatus() {
		return logoutStatus;
	}

	/**
	 * Reads into this object itself and returns the plain text.
	 */
	public String getWebKeypadValue() {
	    getKeyPadValue(this);
	    String tmpStr = new String(m_btInputValueData);
	    lastValue = tmpStr;
		return lastValue;
	}

	public void setEncKeyPadValue(String encryptedValue) {
		this.encryptedValue = encryptedValue;
	}

	public void setLogOut(boolean status) {
		logoutStatus = status;
	}
}
