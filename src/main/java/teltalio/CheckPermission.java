/*
 * Runs a runtime permission request through the TedPermission library and reports the outcome
 * through the PermissionResponse callback. checkPermission records a tag and extra data, starts
 * the check and returns at once. The listener later passes that tag and data back, with success or
 * with a readable list of denied permission groups built by getPermissionName. The caller must set
 * mPermissionDelegate before the result arrives.
 */
package teltalio;

import androidx.fragment.app.FragmentActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {

    /**
     * Receives the result. The constructor leaves it null, and a result arriving while it is null
     * throws NullPointerException in the listener.
     */
    public PermissionResponse mPermissionDelegate;

    FragmentActivity activity;
    Singleton appSingleton;
    /**
     * Only one pending request is tracked. A second checkPermission before the first answer
     * overwrites the tag and data, so both answers report the second request's values.
     */
    String requestTag = null;
    String requestData = null;

    public CheckPermission(FragmentActivity activity)
    {
        this.activity = activity;
        appSingleton = ((Singleton)activity.getApplication());
    }

    /**
     * 퍼미션 관련 콜백 받기
     */
    public interface PermissionResponse
    {
        //권한 처리 후 실행
        void permissionListenerFinish(boolean success, String requestTag, String requestData,String permissionResult);
    }

    /**
     * 권한 체크
     * @param tag 요청 구분
     * @param data 추가적인 데이터
     * @param permissions 사용할 퍼미션
     *
     */
    public boolean checkPermission(FragmentActivity activity, String tag, String data, String... permissions) {
        this.requestTag = tag;
        this.requestData = data;

        // Uses the activity argument, not the one given to the constructor.
        new TedPermission(activity)
            .setPermissionListener(permissionlistener)
            .setDeniedMessage("권한을 거부 할 경우 일부 기능을 사용할 수 없습니다.\n\n권한을 설정하세요. [설정] > [권한]")
            .setPermissions(permissions)
            .check();

        // Always true; the real outcome arrives later through permissionlistener.
        return true;
    }

    public PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() //퍼미션 전체 허용
        {
            mPermissionDelegate.permissionListenerFinish(true, requestTag, requestData,null);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions)
        {
            // Denied permissions are turned into a comma-separated list of Korean group names for
            // the caller's message.
            mPermissionDelegate.permissionListenerFinish(false, requestTag, requestData,getPermissionName(deniedPermissions));
        }
    };

    public String getPermissionName(List<String> arrayPermissions)
    {
        String permissionList = "";
        try {
            // lastIndexOf > -1 acts as a contains test, and each label is added once, so [CAMERA,
            // READ_CONTACTS, WRITE_CONTACTS] yields "카메라, 주소록". Names that match no branch are
            // skipped.
            for (int i = 0; i < arrayPermissions.size(); i++) {
                String permission = arrayPermissions.get(i);
                if (permission.lastIndexOf("CAMERA") > -1) {
                    if (permissionList.lastIndexOf("카메라") == -1) {
                        permissionList += "카메라, ";
                    }
                } else if (permission.lastIndexOf("CONTACTS") > -1) {
                    if (permissionList.lastIndexOf("주소록") == -1) {
                        permissionList += "주소록, ";
                    }
                } else if (permission.lastIndexOf("LOCATION") > -1) {
                    if (permissionList.lastIndexOf("위치") == -1) {
                        permissionList += "위치, ";
                    }
                } else if (permission.lastIndexOf("AUDIO") > -1) {
                    if (permissionList.lastIndexOf("마이크") == -1) {
                        permissionList += "마이크, ";
                    }
                } else if (permission.lastIndexOf("PHONE") > -1) {
                    if (permissionList.lastIndexOf("전화") == -1) {
                        permissionList += "전화, ";
                    }
                } else if (permission.lastIndexOf("EXTERNAL_STORAGE") > -1) {
                    if (permissionList.lastIndexOf("저장공간") == -1) {
                        permissionList += "저장공간, ";
                    }
                }
            }
            if (permissionList.length() > 0) {
                // Drops the trailing ", " left after the last label.
                permissionList = permissionList.substring(0, permissionList.length() - 2);
            }
            return permissionList;
        } catch (Exception e) {
            // A null list or null element ends up here and yields an empty string.
            appSingleton.logCat("getPermissionName error "+e.toString());
            permissionList = "";
        }
        return permissionList;
    }
}
