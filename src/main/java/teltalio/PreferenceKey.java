/*
 * Holds string constants named after device and app features, such as barcode, camera, sensors and
 * file transfer. Every EXECUTE_ and GET_ feature has a CALLBACKFUNC and a USERSPECIFIC key; the
 * camera adds FORMAT and SIZE, and image crop adds FILE. Each value equals its constant's name
 * with the MFNP_ prefix, except APP_STATUS, which has no prefix. The class has no state and no
 * methods.
 */
package teltalio;

/**
 * As public static final Strings initialised with literals, these are compile-time constants
 * copied into every class that uses them, so a changed value takes effect only once those classes
 * are recompiled. Renaming a constant without changing its value leaves the string itself the
 * same. Two constants with equal values would be one key to any code that matches on the string.
 */
public class PreferenceKey {

    /*
     * APP_STATUS
     * */
    public static final String APP_STATUS = "APP_STATUS";

    /*
     * EXECUTE_BARCODE		callBackFunc
     */
    public static final String EXECUTE_BARCODE_CALLBACKFUNC = "MFNP_EXECUTE_BARCODE_CALLBACKFUNC";
    /*
     * EXECUTE_BARCODE		userSpecific
     */
    public static final String EXECUTE_BARCODE_USERSPECIFIC = "MFNP_EXECUTE_BARCODE_USERSPECIFIC";

    /*
     * EXECUTE_CAMERA		callBackFunc
     */
    public static final String EXECUTE_CAMERA_CALLBACKFUNC = "MFNP_EXECUTE_CAMERA_CALLBACKFUNC";
    /*
     * EXECUTE_CAMERA		userSpecific
     */
    public static final String EXECUTE_CAMERA_USERSPECIFIC = "MFNP_EXECUTE_CAMERA_USERSPECIFIC";
    /*
     * EXECUTE_CAMERA		format
     */
    public static final String EXECUTE_CAMERA_FORMAT = "MFNP_EXECUTE_CAMERA_FORMAT";
    /*
     * EXECUTE_CAMERA		size
     */
    public static final String EXECUTE_CAMERA_SIZE = "MFNP_EXECUTE_CAMERA_SIZE";

    /*
     * EXECUTE_DATAGATE		callBackFunc
     */
    public static final String EXECUTE_DATAGATE_CALLBACKFUNC = "MFNP_EXECUTE_DATAGATE_CALLBACKFUNC";
    /*
     * EXECUTE_DATAGATE		userSpecific
     */
    public static final String EXECUTE_DATAGATE_USERSPECIFIC = "MFNP_EXECUTE_DATAGATE_USERSPECIFIC";

    /*
     * EXECUTE_FILEDOWNLOAD		callBackFunc
     */
    public static final String EXECUTE_FILEDOWNLOAD_CALLBACKFUNC = "MFNP_EXECUTE_FILEDOWNLOAD_CALLBACKFUNC";
    /*
     * EXECUTE_FILEDOWNLOAD		userSpecific
     */
    public static final String EXECUTE_FILEDOWNLOAD_USERSPECIFIC = "MFNP_EXECUTE_FILEDOWNLOAD_USERSPECIFIC";

    /*
     * EXECUTE_FILEUPLOAD		callBackFunc
     */
    public static final String EXECUTE_FILEUPLOAD_CALLBACKFUNC = "MFNP_EXECUTE_FILEUPLOAD_CALLBACKFUNC";
    /*
     * EXECUTE_FILEUPLOAD		userSpecific
     */
    public static final String EXECUTE_FILEUPLOAD_USERSPECIFIC = "MFNP_EXECUTE_FILEUPLOAD_USERSPECIFIC";

    /*
     * EXECUTE_FLASHLIGHT		callBackFunc
     */
    public static final String EXECUTE_FLASHLIGHT_CALLBACKFUNC = "MFNP_EXECUTE_FLASHLIGHT_CALLBACKFUNC";
    /*
     * EXECUTE_FLASHLIGHT		userSpecific
     */
    public static final String EXECUTE_FLASHLIGHT_USERSPECIFIC = "MFNP_EXECUTE_FLASHLIGHT_USERSPECIFIC";

    /*
     * EXECUTE_GALLERY		callBackFunc
     */
    public static final String EXECUTE_GALLERY_CALLBACKFUNC = "MFNP_EXECUTE_GALLERY_CALLBACKFUNC";
    /*
     * EXECUTE_GALLERY		userSpecific
     */
    public static final String EXECUTE_GALLERY_USERSPECIFIC = "MFNP_EXECUTE_GALLERY_USERSPECIFIC";

    /*
     * EXECUTE_HTTP_REQUEST		callBackFunc
     */
    public static final String EXECUTE_HTTPREQUEST_CALLBACKFUNC = "MFNP_EXECUTE_HTTPREQUEST_CALLBACKFUNC";
    /*
     * EXECUTE_HTTP_REQUEST		userSpecific
     */
    public static final String EXECUTE_HTTPREQUEST_USERSPECIFIC = "MFNP_EXECUTE_HTTPREQUEST_USERSPECIFIC";

    /*
     * EXECUTE_IMAGECROP		callBackFunc
     */
    public static final String EXECUTE_IMAGECROP_CALLBACKFUNC = "MFNP_EXECUTE_IMAGECROP_CALLBACKFUNC";
    /*
     * EXECUTE_IMAGECROP		file
     */
    public static final String EXECUTE_IMAGECROP_FILE = "MFNP_EXECUTE_IMAGECROP_FILE";
    /*
     * EXECUTE_IMAGECROP		userSpecific
     */
    public static final String EXECUTE_IMAGECROP_USERSPECIFIC = "MFNP_EXECUTE_IMAGECROP_USERSPECIFIC";

    /*
     * EXECUTE_IMAGE_EDITOR		callBackFunc
     */
    public static final String EXECUTE_IMAGEEDITOR_CALLBACKFUNC = "MFNP_EXECUTE_IMAGEEDITOR_CALLBACKFUNC";
    /*
     * EXECUTE_IMAGEEDITOR		userSpecific
     */
    public static final String EXECUTE_IMAGEEDITOR_USERSPECIFIC = "MFNP_EXECUTE_IMAGEEDITOR_USERSPECIFIC";

    /*
     * EXECUTE_MEDIA_RECORDER		callBackFunc
     */
    public static final String EXECUTE_MEDIARECORDER_CALLBACKFUNC = "MFNP_EXECUTE_MEDIARECORDER_CALLBACKFUNC";
    /*
     * EXECUTE_MEDIA_RECORDER		userSpecific
     */
    public static final String EXECUTE_MEDIARECORDER_USERSPECIFIC = "MFNP_EXECUTE_MEDIARECORDER_USERSPECIFIC";

    /*
     * EXECUTE_MENU		callBackFunc
     */
    public static final String EXECUTE_MENU_CALLBACKFUNC = "MFNP_EXECUTE_MENU_CALLBACKFUNC";
    /*
     * EXECUTE_MENU		userSpecific
     */
    public static final String EXECUTE_MENU_USERSPECIFIC = "MFNP_EXECUTE_MENU_USERSPECIFIC";

    /*
     * EXECUTE_MFSYNC		callBackFunc
     */
    public static final String EXECUTE_MFSYNC_CALLBACKFUNC = "MFNP_EXECUTE_MFSYNC_CALLBACKFUNC";
    /*
     * EXECUTE_MFSYNC		userSpecific
     */
    public static final String EXECUTE_MFSYNC_USERSPECIFIC = "MFNP_EXECUTE_MFSYNC_USERSPECIFIC";

    /*
     * EXECUTE_PUSH		callBackFunc
     */
    public static final String EXECUTE_PUSH_CALLBACKFUNC = "MFNP_EXECUTE_PUSH_CALLBACKFUNC";
    /*
     * EXECUTE_PUSH		userSpecific
     */
    public static final String EXECUTE_PUSH_USERSPECIFIC = "MFNP_EXECUTE_PUSH_USERSPECIFIC";

    /*
     * EXECUTE_RECOGNIZESPEECH		callBackFunc
     */
    public static final String EXECUTE_RECOGNIZESPEECH_CALLBACKFUNC = "MFNP_EXECUTE_RECOGNIZESPEECH_CALLBACKFUNC";
    /*
     * EXECUTE_RECOGNIZESPEECH		userSpecific
     */
    public static final String EXECUTE_RECOGNIZESPEECH_USERSPECIFIC = "MFNP_EXECUTE_RECOGNIZESPEECH_USERSPECIFIC";

    /*
     * EXECUTE_SIGNPAD		callBackFunc
     */
    public static final String EXECUTE_SIGNPAD_CALLBACKFUNC = "MFNP_EXECUTE_SIGNPAD_CALLBACKFUNC";
    /*
     * EXECUTE_SIGNPAD		userSpecific
     */
    public static final String EXECUTE_SIGNPAD_USERSPECIFIC = "MFNP_EXECUTE_SIGNPAD_USERSPECIFIC";

    /*
     * GET_ACCELEROMETER		callBackFunc
     */
    public static final String GET_ACCELEROMETER_CALLBACKFUNC = "MFNP_GET_ACCELEROMETER_CALLBACKFUNC";
    /*
     * GET_ACCELEROMETER		userSpecific
     */
    public static final String GET_ACCELEROMETER_USERSPECIFIC = "MFNP_GET_ACCELEROMETER_USERSPECIFIC";

    /*
     * GET_CHECKSESSION		callBackFunc
     */
    public static final String GET_CHECKSESSION_CALLBACKFUNC = "MFNP_GET_CHECKSESSION_CALLBACKFUNC";
    /*
     * GET_CHECKSESSION		userSpecific
     */
    public static final String GET_CHECKSESSION_USERSPECIFIC = "MFNP_GET_CHECKSESSION_USERSPECIFIC";

    /*
     * GET_DEVICEINFO		callBackFunc
     */
    public static final String GET_DEVICEINFO_CALLBACKFUNC = "MFNP_GET_DEVICEINFO_CALLBACKFUNC";
    /*
     * GET_DEVICEINFO		userSpecific
     */
    public static final String GET_DEVICEINFO_USERSPECIFIC = "MFNP_GET_DEVICEINFO_USERSPECIFIC";

    /*
     * GET_FILELIST		callBackFunc
     */
    public static final String GET_FILELIST_CALLBACKFUNC = "MFNP_GET_FILELIST_CALLBACKFUNC";
    /*
     * GET_FILELIST		userSpecific
     */
    public static final String GET_FILELIST_USERSPECIFIC = "MFNP_GET_FILELIST_USERSPECIFIC";


    /*
     * GET_GPSLOCATION		callBackFunc
     */
    public static final String GET_GPSLOCATION_CALLBACKFUNC = "MFNP_GET_GPSLOCATION_CALLBACKFUNC";
    /*
     * GET_GPSLOCATION		userSpecific
     */
    public static final String GET_GPSLOCATION_USERSPECIFIC = "MFNP_GET_GPSLOCATION_USERSPECIFIC";

    /*
     * GET_GYROSCOPE		callBackFunc
     */
    public static final String GET_GYROSCOPE_CALLBACKFUNC = "MFNP_GET_GYROSCOPE_CALLBACKFUNC";
    /*
     * GET_GYROSCOPE		userSpecific
     */
    public static final String GET_GYROSCOPE_USERSPECIFIC = "MFNP_GET_GYROSCOPE_USERSPECIFIC";

    /*
     * GET_MAGNETICFIELD	callBackFunc
     */
    public static final String GET_MAGNETICFIELD_CALLBACKFUNC = "MFNP_GET_MAGNETICFIELD_CALLBACKFUNC";
    /*
     * GET_MAGNETICFIELD	userSpecific
     */
    public static final String GET_MAGNETICFIELD_USERSPECIFIC = "MFNP_GET_MAGNETICFIELD_USERSPECIFIC";

    /*
     * GET_ORIENTATION		callBackFunc
     */
    public static final String GET_ORIENTATION_CALLBACKFUNC = "MFNP_GET_ORIENTATION_CALLBACKFUNC";
    /*
     * GET_ORIENTATION		userSpecific
     */
    public static final String GET_ORIENTATION_USERSPECIFIC = "MFNP_GET_ORIENTATION_USERSPECIFIC";


    /*
     * GET_PROXIMITY		callBackFunc
     */
    public static final String GET_PROXIMITY_CALLBACKFUNC = "MFNP_GET_PROXIMITY_CALLBACKFUNC";
    /*
     * GET_PROXIMITY		userSpecific
     */
    public static final String GET_PROXIMITY_USERSPECIFIC = "MFNP_GET_PROXIMITY_USERSPECIFIC";

    /*
     * GET_SHAKE		callBackFunc
     */
    public static final String GET_SHAKE_CALLBACKFUNC = "MFNP_GET_SHAKE_CALLBACKFUNC";
    /*
     * GET_SHAKE		userSpecific
     */
    public static final String GET_SHAKE_USERSPECIFIC = "MFNP_GET_SHAKE_USERSPECIFIC";

}
