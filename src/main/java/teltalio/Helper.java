/*
 * Holds app-wide constants and settings: message codes for the intro and main handlers, activity
 * request codes, permission action names and display labels, browser mode names, base URLs and
 * storage paths. Most fields are static finals. The URL, service-name, package-name and path
 * fields are mutable statics that other classes read when they use them. getAPP_URL and getHttpURL
 * join a base URL with DATASERVICE.
 */
package teltalio;

import android.os.Environment;

public class Helper {
    public static final int PUSHSTATUS_INTRO = 12;
    public static final int PUSHSTATUS_MAIN = 13;
    public static final int PUSHSTATUS_REQUESTCODE = 21;

    public static final String PUSHACTION = "pushAction";
    public static final String PUSHURL = "pushURL";


    /**
     * Intro handler codes reuse 10000 to 10003, which the main handler codes also use, so each set
     * has meaning only inside its own handler.
     */
    public static final int INTROHANDLERCODE_WEBSERVICE = 10000;
    public static final int INTROHANDLERCODE_STARTMAIN = 10001;
    public static final int INTROHANDLERCODE_RECONNECTWEBSERVICE = 10002;
    public static final int INTROHANDLERCODE_CHECKNETWORK = 10003;



    public static final int MAINHANDLERCODE_BADGE_CHANGE = 10000;
    public static final int MAINHANDLERCODE_LOGOUT = 10001;
    public static final int MAINHANDLERCODE_FUNCTION_CHANGE = 10002;
    public static final int MAINHANDLERCODE_LOST_DEVICE = 10003;
    public static final int MAINHANDLERCODE_CLEAR_APP_CACHE = 10004;
    public static final int MAINHANDLERCODE_DIALOG_INTERFACE_EXIT = 10005;
    public static final int MAINHANDLERCODE_NATIVE_DOWNLOAD = 10006;
    public static final int MAINHANDLERCODE_MOVE_MENU_DIALOG_INTERFACE = 10007;
    public static final int MAINHANDLERCODE_EXECUTE_MOVE_MENU = 10008;




    /**
     * Main handler codes are not contiguous: 10009 and 10010 are unassigned, and the submain
     * finish and web service result codes sit apart at 19999 and 30000.
     */
    public static final int MAINHANDLERCODE_SESSION_TIMEOUT = 10011;
    public static final int MAINHANDLERCODE_WEBSERVICERESULT = 30000;
    public static final int MAINHANDLERCODE_SUBMAIN_FINISH = 19999;
    public static final String WEBBROWSER_WEB_MODE = "WEBBROWSER_WEB_MODE";
    public static final String WEBBROWSER_BARCODEBROWSER_MODE = "WEBBROWSER_BARCODEBROWSER_MODE";
    public static final String WEBBROWSER_PHOTOBROWSER_MODE = "WEBBROWSER_PHOTOBROWSER_MODE";
    public static final String WEBBROWSER_GPS_MODE = "WEBBROWSER_GPS_MODE";

    public static final String PERMISSION_ACTION_WEBBROWSER_CAM = "WEBBROWSER_CAM";
    public static final String PERMISSION_ACTION_WEBBROWSER_GALLERY = "WEBBROWSER_GALLERY";
    public static final String PERMISSION_ACTION_WEBBROWSER_MAP = "WEBBROWSER_MAP";
    public static final String PERMISSION_ACTION_WEBBROWSER_BARCODE = "WEBBROWSER_BARCODE";
    public static final String PERMISSION_ACTION_WEBBROWSER_GPS = "WEBBROWSER_GPS";
    public static final String PERMISSION_ACTION_WEBBROWSER_SPEECH = "WEBBROWSER_SPEECH";


    public static final String PERMISSION_ACTION_WEBBROWSER_IMAGEVIEWER = "WEBBROWSER_IMAGEVIEWER";

    public static final String PERMISSION_ACTION_WEBBROWSER_TEL = "WEBBROWSER_TEL";
    public static final String PERMISSION_ACTION_WEBBROWSER_FILEUPLOAD = "WEBBROWSER_FILEUPLOAD";
    public static final String PERMISSION_ACTION_WEBBROWSER_FILELIST = "WEBBROWSER_FILELIST";
    public static final String PERMISSION_ACTION_WEBBROWSER_CROP = "WEBBROWSER_CROP";
    public static final String PERMISSION_ACTION_WEBBROWSER_FLASHLIGHT = "WEBBROWSER_FLASHLIGHT";
    public static final String PERMISSION_ACTION_WEBBROWSER_SIGN = "WEBBROWSER_SIGN";
    public static final String PERMISSION_ACTION_WEBBROWSER_MEDIARECORDER = "WEBBROWSER_MEDIARECODER";
    public static final String PERMISSION_ACTION_WEBBROWSER_USRINFO = "WEBBROWSER_USRINFO";
    public static final String PERMISSION_ACTION_WEBBROWSER_DVCINFO = "WEBBROWSER_DVCINFO";
    public static final String PERMISSION_ACTION_WEBBROWSER_URL = "WEBBROWSER_URL";


    public static final int MFNP_MODE_NONE = 40000;
    public static final int MFNP_MODE_SIGNPAD = 40001;
    public static final int MFNP_MODE_BARCODE = 40002;



    public static final String PERMISSION_ACTION_INTRO= "INTRO";

    /**
     * Request codes are grouped in blocks of thousands and are all distinct, so a result callback
     * can tell which request it belongs to.
     */
    public static final int REQUESTCODE_CAMERA = 21001;
    public static final int REQUESTCODE_VIDEO = 21002;
    public static final int REQUESTCODE_GALLERY = 21003;
    public static final int REQUESTCODE_BLUETOOTH = 24001;


    public static final int REQUESTCODE_RECOGNIZESPEECH = 22001;
    public static final int REQUESTCODE_CUSTOM_RECOGNIZESPEECH = 22002;
    public static final int REQUESTCODE_CUSTOM_RECOGNIZESPEECH_START = 22003;
    public static final int REQUESTCODE_CUSTOM_RECOGNIZESPEECH_STOP = 22004;
    public static final int REQUESTCODE_EXIT_CUSTOM_RECOGNIZESPEECH = 22005;

    public static final int REQUESTCODE_LOCATION_SETTING = 25001;

    public static final int REQUESTCODE_IMAGEEDITOR = 26001;

    public static final int REQUESTCODE_FILECHOOSER = 27001;
    public static final int REQUESTCODE_FILECHOOSER_LOLLIPOP = 27002;
    public static final int REQUESTCODE_PAYMENT = 27003;
    public static final int REQUESTCODE_NEWWEBVIEW = 27004;
    public static final int REQUESTCODE_IMAGECROP = 27005;
    public static int CAMERA_ID = 99;

    /**
     * The path segment appended after a base URL by both URL getters; changing it at runtime
     * affects every later call.
     */
    public static String DATASERVICE = "dataservice41";
    public static String APP_STATUS = "";

    public static String DEV_URL = "http://dev.example/";
    public static String APP_URL = "https://app.example/";

    public static String WEB_BARCODE_CODE;


    /**
     * When URLSETTING is false, this overwrites APP_URL with defaultUrl as a lasting side effect,
     * then appends DATASERVICE and a slash. With the defaults it returns APP_URL followed by
     * dataservice41/. It returns null only when APP_URL is null.
     */
    public static String getAPP_URL() {
        if(!URLSETTING) APP_URL = defaultUrl;
        if (APP_URL != null) return APP_URL + DATASERVICE + "/";
        return null;
    }

    /**
     * Chooses DEV_URL or APP_URL by the flag and appends the service segment. Unlike getAPP_URL,
     * it ignores URLSETTING and does no null check.
     */
    public static String getHttpURL(boolean IS_DEV) {
        if (IS_DEV) return DEV_URL + DATASERVICE + "/";
        else return APP_URL + DATASERVICE + "/";
    }

    public static int GPS_TIMEOUT = 7000;

    /**
     * True keeps APP_URL as it was set; false makes getAPP_URL replace it with defaultUrl.
     */
    public static boolean URLSETTING = true;
    public static String defaultUrl = "http://default.example:8001/";


    /** Permission group display names **/
    public static final String CAMERA = "카메라";

    /**
     * Fine and coarse location share one label, as do the two storage entries and the three
     * contact entries, so a set of labels counts each group once.
     */
    public static final String ACCESS_FINE_LOCATION = "위치";
    public static final String ACCESS_COARSE_LOCATION= "위치";



    public static final String READ_EXTERNAL_STORAGE = "저장공간";
    public static final String WRITE_EXTERNAL_STORAGE= "저장공간";


    public static final String GET_ACCOUNTS = "주소록";
    public static final String WRITE_CONTACTS= "주소록";
    public static final String READ_CONTACTS = "주소록";

    public static final String READ_PHONE_STATE = "전화";

    public static final String RECORD_AUDIO = "마이크";


    /** 사용하는 퍼미션 그룹 총 6개 **/

    public static String PACKAGE_NAME = "net.lanritra.korchampass";
    public static String BARCODEPACKAGE_NAME = "com.google.zxing_dbvalley_mfinitydev.client.android.SCAN";
    /**
     * These paths are computed once, at class initialization, from PACKAGE_NAME as it stands then.
     * Assigning PACKAGE_NAME later does not update them, although FileUpLoadAgent reads
     * PACKAGE_NAME fresh each time.
     */
    public static String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory() + "/Android/" + "data/" + PACKAGE_NAME + "/";
    public static String EXTERNAL_STORAGE_PATH2 = Environment.getExternalStorageDirectory() + "/download/" + PACKAGE_NAME + "/";
    public static String APK_DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/download/";



}
