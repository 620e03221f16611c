/*
 * Holds the SDK's shared constants: preference keys, local storage names, action strings for
 * callbacks, identity states, payment-way values, request and result codes, and server endpoint
 * URLs. Each endpoint is built by appending a relative path to SERVER_URL or SERVER_REPORT_URL.
 * Both bases are read from JVM system properties and fall back to a built-in default. Because the
 * bases come from a runtime call rather than a literal, each derived URL is computed once when the
 * class initialises and is not inlined into callers.
 */
package com.valtavo.msdk.config;

/**
 * SDK常量配置
 */
public class XiPuConfigInfo {

	/**
	 * The system property xipu.server_url overrides the fallback base. The value must end in a
	 * slash, because paths such as "user/login" are appended with no separator, giving
	 * ".../v1/user/login". The field is not final, but assigning it after class initialisation
	 * leaves every URL already built from it unchanged. The same holds for SERVER_REPORT_URL and
	 * the report endpoints built from it.
	 */
	public static String SERVER_URL = System.getProperty("xipu.server_url", "https://api.portal.example/v1/");//默认环境
	public static final String PLATFORM = "android";// 操作系统平台，限定android
	public static final String THIRD_API_TUIA_URL = "https://activity.tuia.cn/log/effect/v2";
	/**
	 * The SDK version and the encryption version are separate constants, so either can change
	 * without touching the other.
	 */
	public static final String SDK_VERSION = "v1";// sdk 版本
	public static final String SDK_ENCRYPT_VERSION = "v1";// 加密版本号
	public static final String SDK_DEVICE_ID = "monkey";// sdk device id
	/**
	 * This is only a local default for the random-username prefix. A separate preference key,
	 * SP_RANDNAMEPREFIX, also exists for the prefix.
	 */
	public static final String RANDNAMEPREFIX = "k";// 随机用户名前缀
	public static final String SDK_CODE = "88";// 渠道编号
	public static final String YLMODE = "00";// 银联模式
	// sdk 存储的新路径
	public static final String SDK_NEW_PATH = "android/data/com.valtavo.msdk";	
	/**
	 * The folder and file names below are bare names with no path separators, so callers must join
	 * them to a base directory themselves.
	 */
	public static final String SDK_FOLDER_LOCATION = "sysgem";// saving folder name
	public static final String SDK_FILENAME = "qq_acc.info";// saving filename
	public static final String SDK_LOG_FILENAME = "log.info";// saving log filename
	public static final String SDK_ID_FILENAME = "android_id";// saving filename
	public static final String SDK_ID_JRTT_REPORT = "report_jrtt";// saving filename
	public static final String SDK_SP_NAME = "kwd_info";
	/**
	 * Every preference key string below is distinct. Two keys mapping to the same string would
	 * read and overwrite each other's value.
	 */
	public static final String SP_ACCOUNT = "xp_account";
	public static final String SP_CHANNEL = "xp_channel";
	public static final String SP_USERANDNAME = "xp_userandname";
	public static final String SP_ISFIRST = "xp_isfirst";
	/**
	 * The old and current activation flags use different key strings, so a value stored under
	 * kw_activate is not seen when reading xp_activate.
	 */
	public static final String SP_ISACTIVATE_OLD = "kw_activate";
	public static final String SP_ISACTIVATE = "xp_activate";
	public static final String SP_NOTICES = "xp_notices";
	public static final String SP_NEWGAMEURL = "xp_newgameurl";
	public static final String SP_FINDPASSWORDURL = "xp_findpasswordurl";
	public static final String SP_PAYURL = "xp_payurl";
	public static final String SP_RANDNAMEPREFIX = "xp_randnameprefix";//随机用户名前缀
	public static final String SP_ISSHOWPOLICY = "xp_show_policy";// 设置是否需要显示隐私协议
	public static final String SP_HELPURL = "xp_helpurl";// 客服URL
	public static final String SP_AGREEMENTURL = "xp_agreementurl";
	public static final String SP_KID = "xp_kid";
	public static final String SP_DERVICE_ID = "xp_device_id";
	public static final String SP_TUIAID = "xp_tuiaid";// 广告数据
	public static final String SP_NOTREMIND_BINDPHONE = "xp_notremind_bindphone";// 绑定手机号 不再提醒
	public static final String SP_NOTREMIND_CHANGEUSERNAME = "xp_notremind_changeusername";// 修改用户名 不再提醒
	public static final String SP_ENVIRONMENT = "api_environment"; // 记录环境
	public static final String SP_JUMP_PERMISSIONS = "xp_jump_permissions";// 是否跳转权限设置
	public static final String SP_SHOW_IDENTITY = "xp_show_identity";//是否显示过实名认证弹窗


	public static final int SDK_PAY_FLAG = 1;
	/**
	 * The identity, bind-phone and change-password paths that follow carry their own leading /v1/,
	 * and this class does not join them to SERVER_URL.
	 */
	public static final String AGREEMENT_SCHEME = "kwsdk";
	public static final String AGREEMENT_IDENTITY = "/v1/usercenter/identity";
	public static final String AGREEMENT_BINDPHONE = "/v1/usercenter/verify_identity";//绑定手机号
	public static final String AGREEMENT_CHANGE_PASSWORD = "/v1/usercenter/modify_password";
	/**
	 * All four payment-outcome actions also begin with close_window, so a prefix test on
	 * close_window matches five values. Compare the full string to tell them apart.
	 */
	public static final String AGREEMENT_CLOSE_WINDOW = "close_window";// 关闭
	public static final String AGREEMENT_SWITCH_ACCOUNT = "switch_account";// 切换账号
	public static final String AGREEMENT_REFRESH_WINDOW = "refresh_window";// 刷新页面
	public static final String AGREEMENT_JUMP_URL = "jump_url";// 跳转页面
	public static final String AGREEMENT_PAY_SUCCESS = "close_window_pay_success";// 充值成功
	public static final String AGREEMENT_PAY_FAILED = "close_window_pay_failed";// 充值失败
	public static final String AGREEMENT_PAY_CANCEL = "close_window_pay_cancel";// 充值取消
	public static final String AGREEMENT_PAY_CONFIRM = "close_window_pay_confirm";// 充值确认
	//用户实名认证状态（未认证：identity_unverified 已认证：identity_adult 未成年：identity_kids）
	public static final String IDENTITY_UNVERIFIED = "identity_unverified";
	/**
	 * The identity states are plain strings, not an enum, so an unexpected value from elsewhere is
	 * not rejected by the type system.
	 */
	public static final String IDENTITY_ADULT = "identity_adult";
	public static final String IDENTITY_KIDS = "identity_kids";
	/**
	 * The two unpay entries differ only by the _plugin suffix, so "unpay_plugin" also starts with
	 * "unpay". Tell them apart by exact match, not by prefix.
	 */
	public static final String AGREEMENT_PAY_WAY_WECHAT = "wxpay";// 微信
	public static final String AGREEMENT_PAY_WAY_ALIPAY = "alipay";// 支付宝
	public static final String AGREEMENT_PAY_WAY_UNPAY_HAS_PLUGIN = "unpay_plugin";// 银联插件支付
	public static final String AGREEMENT_PAY_WAY_UNPAY_NO_PLUGIN = "unpay";// 银联支付（无插件）

	//启动相册和网页回调的请求与返回码
	public static final int REQUESTCODE_IMAGENOTIFY = 14001;
	/**
	 * Request codes 14001 and 14002 pair with result codes 24001 and 24002. Each must stay
	 * distinct from other codes used by the same activity, or onActivityResult cannot tell the
	 * cases apart.
	 */
	public static final int REQUESTCODE_WEBNOTIFY = 14002;
	public static final int RESULTCODE_IMAGENOTIFY = 24001;
	public static final int RESULTCODE_WEBNOTIFY = 24002;

	/**
	 * These four codes are distinct from each other, from the request and result codes above, and
	 * from HANDLER_USERCALLBACK_SUCCESS.
	 */
	public static final int OVERDUEBILLS = 90090001;
	public static final int LOGIN = 90091001;
	public static final int SWITCH = 90092001;
	public static final int WX_PAY = 90094001;

	//userCallback状态类型
	public enum  USERCALLBACK_TYPE{
		/**
		 * The constants carry no fields. Code that switches on them depends on these four names,
		 * and reordering them changes each ordinal().
		 */
		USERCALLBACK_BIND_IDENTITY,
		USERCALLBACK_BIND_PHONE,
		USERCALLBACK_UPGRADEUSER,
		USERCALLBACK_ANNOUNCEMENT
	}
	//userCallback回调的什么状态 成功
	public static final int HANDLER_USERCALLBACK_SUCCESS = 12301;
	// 隐私协议
	public static final String PRIVACYPOLICY_URL = SERVER_URL
			+ "privacy_policy/config";

	// 查询实名认证状态
	public static final String QUERY_BINDIDENTITY_INFO = SERVER_URL
			+ "user/identity_status";
	// 绑定实名制
	public static final String BINDIDENTITY = SERVER_URL
			+ "user/identity";
	//创建随机账号
	public static final String CREATE_RANDOM_ACCOUNT = SERVER_URL
			+ "user/anonymous_account";

	/** 登录的协议地址 */
	public static final String LOGIN_URL = SERVER_URL + "user/login";

	/***
	 * 注册的协议地址
	 * */
	public static final String REGISTERACCOUNT_URL = SERVER_URL
			+ "user/register";
	/***
	 * 手机注册的协议地址
	 * */
	public static final String REGISTERPHONE_URL = SERVER_URL
			+ "user/phone_register";
	/**
	 * 联系客服的协议地址
	 */
	public static final String CONTACTINFO_URL = SERVER_URL
			+ "user/contact";

	/**
	 * 发送验证码的协议地址
	 */
	public static final String SENDVERIFYCODE_URL = SERVER_URL
			+ "user/send_verifycode";
	/**
	 * 忘记密码的协议地址
	 */
	public static final String FORGOTPASSWD_URL = SERVER_URL
			+ "user/forgot_password";

	/**
	 * 忘记密码的提交接口（确认提交）
	 */
	public static final String FORGET_PWD_URL = SERVER_URL
			+ "user/forgot_modifypwd";

	/**
	 * 用户修改密码的协议地址
	 * */
	public static final String MODIFYPASSWD_URL = SERVER_URL
			+ "user/modify_password";
	/**
	 * 用户绑定手机号的协议地址
	 **/
	public static final String BINDPHONE_URL = SERVER_URL
			+ "user/bind_phone";

	/**
	 * 创建角色的协议地址
	 **/
	public static final String CREATEROLE_URL = SERVER_URL
			+ "user/create_role";
	/**
	 * 登入游戏角色
	 */
	public static final String LOGINROLE_URL = SERVER_URL + "user/role_login";

	/**
	 *角色升级上报
	 * */
	public static final String ROLEUPGRADE_URL = SERVER_URL
			+ "user/role_upgrade";
	/**
	 * 改用户名
	 */
	public static final String CHANGEUSERNAME_URL = SERVER_URL
			+ "user/modify_username";
	/**
	 * 设备激活
	 * */
	public static final String ACTIVATE_URL = SERVER_URL + "device/activate";

	/**
	 * 获取协议内容
	 */
	public static final String AGREEMENT_URL = SERVER_URL + "agreement";

	/**
	 * 查询平台币
	 */
	public static final String GET_BALANCE_URL = SERVER_URL + "user/get_balance";
	/**
	 * 支付下单
	 */
	public static final String TRADE_URL = SERVER_URL + "pay/trades";

	/**
	 * WAP支付-创建订单
	 */
	public static final String MAKE_ORDER_URL = SERVER_URL + "h5pay/make_order";
	/**
	 * WAP支付-查询订单
	 */
	public static final String QUERY_ORDER_URL = SERVER_URL + "h5pay/query_order";

	/** 获取用户名 */
	public static final String GET_UESRNAME_URL = SERVER_URL + "user/get_username";

	/**
	 * 应用配置信息
	 * */
	public static final String APPCONFIG_URL = SERVER_URL + "app/config";

	/**
	 * 应用升级
	 * */
	public static final String UPGRADE_URL = SERVER_URL + "app/upgrade";

	/**
	 * 用户中心
	 * */
	public static final String USERCENTER = SERVER_URL + "usercenter/start_page";
	/**修改密码*/
	public static final String CHANGE_PASSWORD = SERVER_URL + "red/usercenter/modify_password";


	/**
	 * 查询头条配置
	 * */
	public static final String QUERY_JRTT_CONFIG = SERVER_URL + "device/check_activate";

	/**
	 * HIO上报激活
	 * */
	public static final String REPORT_HIO_ACTIVATE_URL = SERVER_URL + "hio/report/activate";

	/**
	 * HIO上报登录
	 * */
	public static final String REPORT_HIO_LOGIN_URL = SERVER_URL + "hio/report/login";

	/**
	 * HIO上报支付
	 * */
	public static final String REPORT_HIO_PAY_URL = SERVER_URL + "hio/report/pay";
	/************
	 * 上报数据
	 *********/
	public static final String SERVER_REPORT_URL=System.getProperty("xipu.report_url", "http://rd.portal.example/");
	/**广点通上报注册事件*/
	public static final String REPORT_GDT_REGISTER_URL=SERVER_REPORT_URL+"gdt/gdt_register_log.php";
	/**头条上报注册事件*/
	public static final String REPORT_JRTT_REGISTER_URL=SERVER_REPORT_URL+"jrtt/jrtt_register_log.php";

	/**头条上报支付事件*/
	public static final String REPORT_JRTT_PAY_URL=SERVER_REPORT_URL+"jrtt/jrtt_trade_log.php";
	/**UC上报支付事件*/
	public static final String REPORT_UC_PAY_URL=SERVER_REPORT_URL+"uc/uc_trade_log.php";

}
