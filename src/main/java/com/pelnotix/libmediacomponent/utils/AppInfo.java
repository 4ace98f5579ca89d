/*
 * Holds the shared settings of the media library as static fields: folder paths, file names,
 * feature flags, push and device values, and the choice of account server. Fields marked final are
 * fixed, while the plain static ones start at a default and can be set by other code at runtime.
 * The account server address, base URL and region are all picked once, when the class loads, from
 * the single useUSAServer flag, so the three always start out as one matching set.
 */
package com.pelnotix.libmediacomponent.utils;

public class AppInfo {
    /**
     * Like every directory constant here, this path starts and ends with a slash.
     */
    public final static String APP_LOG_DIRECTORY_PATH = "/BpSCam_APP_Log/";
    public final static String APP_LOG_TAG = "BpSCamAPP_";
    public final static String SDK_LOG_DIRECTORY_PATH = "/BpSCam_SDK_Log/";
    public final static String SIMPLELINK_LOG_DIRECTORY_PATH = "/BpSCam_SimpleLink_Log/";
    public final static String PROPERTY_CFG_FILE_NAME = "netconfig.properties";
    public final static String FILE_FILTER_FILE_NAME = "file_filter.dat";
    public final static String STREAM_OUTPUT_DIRECTORY_PATH = "/BpSCamResoure/Raw/";
    /**
     * Not final, unlike most strings here, so other code can overwrite it at runtime.
     */
    public static String SDK_VERSION = "V3.1.10";
    public final static String CUSTOMER_PRIVACY_POLICY_VERSION = "1.0";
    public final static String PROPERTY_CFG_DIRECTORY_PATH = "/BpSCamResoure/";
    public static String APP_VERSION = "";
    public final static String SHARE_QR_CODE_PATH = "/ShareQrCode/";    //begin with / and end with /
    public final static String DOWNLOAD_PATH =  "/DCIM/BpSCam/";    //begin with / and end with /
    public final static String PV_THUMB_PATH =  "/PVThumb/";    //begin with / and end with /

    /**
     * These runtime switches and the two strings after them start false or empty until other code
     * assigns them.
     */
    public static boolean isSupportAutoReconnection = false;
    public static boolean isSupportBroadcast = false;
    public static boolean isSupportSetting = false;
    public static boolean saveSDKLog = false;
    public static boolean isMiPushReady = false;
    public static boolean PUSH_TO_TALK = false;
    public static boolean autoConfigPushType = false;
    public static boolean saveVideo = false;
    public static boolean saveAudio = false;
    public static String pushToken = "";
    public static String uniqueDeviceId = "";
    public final static String ICATCH_PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
    public final static String ICATCH_PUSH_APP_SECRET = "YOUR_PUSH_APP_SECRET";
    public static final int SHARE_CAMERA_DEADLINE_DAYS = 7;//天
    public static final String PUSH_SERVER_ADDRESS = "push.service.example";

    public static final String ACCOUNT_SERVER_ADDRESS_CN = "api.cn-account.example";
    public static final String ACCOUNT_SERVER_ADDRESS_USA = "api.us-account.example";
    public static final String ACCOUNT_SERVER_BASE_URL_CN = "https://api.cn-account.example:3026";
    public static final String ACCOUNT_SERVER_BASE_URL_USA = "https://api.us-account.example:3006";
    public static final String ACCOUNT_SERVER_REGION_AP_NORTHEAST_1 = "ap-northeast-1";
    public static final String ACCOUNT_SERVER_REGION_CN_NORTHWEST_1 = "cn-northwest-1";
    public static final String ACCOUNT_SERVER_REGION_AP_EAST_1 = "ap-east-1";
    public static final String ACCOUNT_SERVER_REGION_US_WEST_1 = "us-west-1";
    /**
     * Prefix for region strings, kept apart from the fixed region constants above.
     */
    public static final String ACCOUNT_SERVER_REGION_CUSTOMIZATION_PREFIX = "customization-";
    /**
     * Points at the ap-northeast-1 constant, which is not one of the two regions that useUSAServer
     * chooses between below.
     */
    public static final String ACCOUNT_SERVER_DEFAULT_REGION = ACCOUNT_SERVER_REGION_AP_NORTHEAST_1;

    public static final String SETUP_DEFAULT_DEVICE_NAME_PREFIX = "BpSCam_";
    public static final String NOT_AVAILABLE_DEVICE_NAME = "NA";

    /**
     * Private, and only the Tokyo value is read here, as the start value of KVS_WEBRTC_REGION.
     */
    private static final String KVS_WEBRTC_REGION_HK = "ap-east-1";
    private static final String KVS_WEBRTC_REGION_TOKYO = "ap-northeast-1";

    public static final boolean enableTalk = true;
    public static final boolean enableMsgCenter = true;
    public static final boolean showBatteryIcon = true;
    /**
     * This is a compile-time false, so at class load the fields below take the CN address, the CN
     * base URL and cn-northwest-1.
     */
    public static final boolean useUSAServer = false;

    public final static String ACCOUNT_SERVER_BASE_URL_INDEX_PREFIX = "URL_";
    public final static int ACCOUNT_SERVER_BASE_URL_INDEX_MAX = 255;

    /**
     * Example: with useUSAServer false, this gets ACCOUNT_SERVER_ADDRESS_CN. The field is not
     * final, so later code may still repoint it.
     */
    public static String ACCOUNT_SERVER_ADDRESS = (useUSAServer) ? ACCOUNT_SERVER_ADDRESS_USA : ACCOUNT_SERVER_ADDRESS_CN;
    public static String ACCOUNT_SERVER_BASE_URL = (useUSAServer) ? ACCOUNT_SERVER_BASE_URL_USA : ACCOUNT_SERVER_BASE_URL_CN;
    public static String ACCOUNT_SERVER_REGION = (useUSAServer) ? ACCOUNT_SERVER_REGION_US_WEST_1 : ACCOUNT_SERVER_REGION_CN_NORTHWEST_1;
    /**
     * Starts at 0 and is not final, so other code may change it at runtime.
     */
    public static int ACCOUNT_SERVER_BASE_URL_INDEX = 0;
    public static String KVS_WEBRTC_REGION = KVS_WEBRTC_REGION_TOKYO;

}
