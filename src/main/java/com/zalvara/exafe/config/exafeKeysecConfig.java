package com.zalvara.exafe.config;

/**
 * Look of the secure keypads: key labels, colours ("#RRGGBB" for Color.parseColor), text sizes
 * (sp), the common margin (px) and the base names of the drawables (without ".png").
 */
public class exafeKeysecConfig {

	public enum KeypadUIType { YELLOW, BLUE, GREEN, RED, GREY }

	public enum CharKeypadType { ENG_LOWER, ENG_UPPER, SPECIAL }

	/** NONE shows no hint in the input field; LENGTH shows the allowed length. */
	public enum E_ET_Hint_Type { NONE, LENGTH }

	public static E_ET_Hint_Type mET_Hint_Type = E_ET_Hint_Type.LENGTH;

	// Key labels. The numeric pad lays out these 10 digits plus 2 blanks in 3 rows of 4.
	public static final String[] NUM_KEYPAD_NUMBER_ARRAY = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
	public static final String[] CHAR_KEYPAD_NUMBER_ARRAY = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };

	public static final String[] CHAR_KEYPAD_ENG_LOWER1_ARRAY = { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p" };
	public static final String[] CHAR_KEYPAD_ENG_LOWER2_ARRAY = { "a", "s", "d", "f", "g", "h", "j", "k", "l" };
	public static final String[] CHAR_KEYPAD_ENG_LOWER3_ARRAY = { "z", "x", "c", "v", "b", "n", "m" };
	public static final String[] CHAR_KEYPAD_ENG_UPPER1_ARRAY = { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" };
	public static final String[] CHAR_KEYPAD_ENG_UPPER2_ARRAY = { "A", "S", "D", "F", "G", "H", "J", "K", "L" };
	public static final String[] CHAR_KEYPAD_ENG_UPPER3_ARRAY = { "Z", "X", "C", "V", "B", "N", "M" };

	// Korean 2-set letters printed in the corner of the same keys (hint only; never entered).
	public static final String[] CHAR_KEYPAD_ENG_LOWER1_ARRAY_KO = { "ㅂ", "ㅈ", "ㄷ", "ㄱ", "ㅅ", "ㅛ", "ㅕ", "ㅑ", "ㅐ", "ㅔ" };
	public static final String[] CHAR_KEYPAD_ENG_LOWER2_ARRAY_KO = { "ㅁ", "ㄴ", "ㅇ", "ㄹ", "ㅎ", "ㅗ", "ㅓ", "ㅏ", "ㅣ" };
	public static final String[] CHAR_KEYPAD_ENG_LOWER3_ARRAY_KO = { "ㅋ", "ㅌ", "ㅊ", "ㅍ", "ㅠ", "ㅜ", "ㅡ" };
	public static final String[] CHAR_KEYPAD_ENG_UPPER1_ARRAY_KO = { "ㅃ", "ㅉ", "ㄸ", "ㄲ", "ㅆ", "ㅛ", "ㅕ", "ㅑ", "ㅒ", "ㅖ" };
	public static final String[] CHAR_KEYPAD_ENG_UPPER2_ARRAY_KO = { "ㅁ", "ㄴ", "ㅇ", "ㄹ", "ㅎ", "ㅗ", "ㅓ", "ㅏ", "ㅣ" };
	public static final String[] CHAR_KEYPAD_ENG_UPPER3_ARRAY_KO = { "ㅋ", "ㅌ", "ㅊ", "ㅍ", "ㅠ", "ㅜ", "ㅡ" };

	// The 32 printable ASCII symbols, in rows of 10, 10, 9 and 3.
	public static final String[] CHAR_KEYPAD_SPECIAL1_ARRAY = { "!", "@", "#", "$", "%", "^", "&", "*", "(", ")" };
	public static final String[] CHAR_KEYPAD_SPECIAL2_ARRAY = { "`", "~", "-", "_", "=", "+", "[", "]", "{", "}" };
	public static final String[] CHAR_KEYPAD_SPECIAL3_ARRAY = { "\\", "|", ";", ":", "'", "\"", ",", ".", "<" };
	public static final String[] CHAR_KEYPAD_SPECIAL4_ARRAY = { ">", "/", "?" };

	// Colours that do not depend on the theme.
	public static String ROOT_LAYOUT_BG_COLOR = "#FFFFFF";
	public static String TOP_TITLE_TXT_COLOR = "#333333";
	public static String MIDDLE_TITLE_TXT_COLOR = "#333333";
	public static String MIDDLE_INPUT_TXT_COLOR = "#000000";
	public static String MIDDLE_BTN_ENABLE_TITLE_COLOR = "#FFFFFF";
	public static String MIDDLE_BTN_DISABLE_TITLE_COLOR = "#C8C8C8";
	public static String BOTTOM_CHAR_KEYPAD_ENTER_BTN_ENABLE_TITLE_COLOR = "#FFFFFF";
	public static String BOTTOM_CHAR_KEYPAD_ENTER_BTN_DISABLE_TITLE_COLOR = "#C8C8C8";
	public static String NUM_KEYPAD_TXT_COLOR = "#333333";
	public static String CHARKEYPAD_TOP_TXT_COLOR = "#333333";
	public static String CHARKEYPAD_MID_SPECIAL_CHAR_COLOR = "#333333";
	public static String CHARKEYPAD_BOT_CUSTOM_CHAR_COLOR = "#333333";
	public static String CHARKEYPAD_MID_CHAR_TOP_COLOR = "#333333";
	public static String CHARKEYPAD_MID_CHAR_BOT_COLOR = "#9A9A9A";
	public static String CHARKEYPAD_SPACE_COLOR = "#9A9A9A";
	public static String POPUP_TXT_COLOR = "#333333";
	public static String CUSTOM_KEYPAD_BG_COLOR = "#F5F5F5";

	// Theme colours, set by initUIType (YELLOW values until then).
	public static String TOP_TITLE_LINE_COLOR = "#7F6E5F";
	public static String CUSTOM_TITLE_LINE_COLOR = "#7F6E5F";
	public static String BOTTOM_LAYOUT_BG_COLOR = "#E9E4DC";

	// Text sizes in sp.
	public static float TITLE_TXT_SIZE = 18f;
	public static float MID_TXT_SIZE = 18f;
	public static float MID_EDIT_TEXT_FONT_SIZE = 20f;
	public static float COMMON_CONFIRM_TXT_SIZE = 16f;
	public static float NUM_KEYPAD_TXT_SIZE = 28f;

	/** Side margin of the header and middle areas, in px. */
	public static int COMMON_MARGIN = 20;

	// Drawable base names, looked up in res/drawable as <name>.png.
	public static String TOP_TITLE_ICON = "exafe_title_icon";
	public static String CUSTOM_BLANK_IMG = "exafe_blank_key";
	public static String BOTTOM_NUM_KEYPAD_RESET_BTN_BG_FILENAME = "exafe_key_reset";
	public static String BOTTOM_NUM_KEYPAD_DELETE_BTN_BG_FILENAME = "exafe_key_delete";
	public static String BOTTOM_CHAR_KEYPAD_SHIFT_BTN = "exafe_key_shift";
	public static String BOTTOM_CHAR_KEYPAD_DELETE_BTN = "exafe_key_delete";
	public static String BOTTOM_CHAR_KEYPAD_RESET_BTN = "exafe_key_reset";

	/**
	 * Applies the theme's accent and key-area colours, matching the button colours Tool_App uses
	 * for the same theme.
	 */
	public static void initUIType(KeypadUIType type) {
		switch (type) {
			case BLUE:
				setThemeColors("#455054", "#DDE3E6");
				break;
			case GREEN:
				setThemeColors("#515547", "#E1E5DA");
				break;
			case RED:
				setThemeColors("#7F6D5F", "#EFE2DF");
				break;
			case GREY:
				setThemeColors("#666666", "#E4E4E4");
				break;
			case YELLOW:
			default:
				setThemeColors("#7F6E5F", "#E9E4DC");
				break;
		}
	}

	private static void setThemeColors(String accent, String keyAreaBg) {
		TOP_TITLE_LINE_COLOR = accent;
		CUSTOM_TITLE_LINE_COLOR = accent;
		BOTTOM_LAYOUT_BG_COLOR = keyAreaBg;
	}
}
