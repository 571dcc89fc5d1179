/*
 * Collects the string identifiers of server web service operations as public constants. They cover
 * login, menus, push, notices, sessions, offline menus, business apps, badge counts and IoT auth
 * codes.
 */
package teltalio;

public class WebServiceName {

    /**
     * A constant name does not always match its value: LOGIN holds ezLogin3 and EZMAINMENU holds
     * ezMainMenu2. Read the value rather than inferring it from the name.
     */
    public static final String LOGIN = "ezLogin3";
    public static final String MENULIST = "MENU_LIST";
    public static final String EZMAINMENU = "ezMainMenu2";
    public static final String EZUSERCERT = "ezUserCert3";
    public static final String EZCHANGEPASS = "ezChangePass";
    public static final String MENUINFORMATION = "MfPubMenu";
    public static final String ADDMENUHIST = "addMenuHist";
    public static final String DBFILESAVE = "DBFileSave";

    /**
     * The push operations mix naming styles: PUSHID_UPDATE is upper snake case and the others are
     * camel case. Values must be copied exactly as written.
     */
    public static final String PUSHIDUPDATE = "PUSHID_UPDATE";
    public static final String SENDPUSHSERVICE = "sendPushService";
    public static final String PUSHCALLBACKSERVICE = "PushCallBackService";
    public static final String GETNOTICELIST = "getNoticeList2";
    public static final String ADDNOTICEHIST = "addNoticeHist";
    public static final String GETPUSHLIST = "getPushList2";
    public static final String SETPUSHRECEIVESERIVCE = "SetPushReceiveService";
    public static final String GETSECURECODE = "getSecureCode";
    public static final String DELETESUBSCRIPTION = "deleteSubscription";
    public static final String MUNLOCKSESSION = "MUnlockSession";
    public static final String CHECKSESSION = "CheckSession";
    public static final String MLOGOUT = "MLogout";
    public static final String GETEXECUTEMENUINFO = "GetExecuteMenuInfo";

    /**
     * These two values use upper snake case, like MENU_LIST, while most others are camel case.
     */
    public static final String MYMENUREG = "MY_MENU_REG";
    public static final String MYMENUCALL = "MY_MENU_CALL";
    public static final String GETOFFLINEMENULIST = "getOfflineMenuList";

    public static final String GETBUSINESSAPPLIST = "getBusinessAppList";
    public static final String GETBADGECOUNT = "getBadgeCount";

    public static final String GETIOTAUTHCODE = "GetIOTAuthCode";


}
