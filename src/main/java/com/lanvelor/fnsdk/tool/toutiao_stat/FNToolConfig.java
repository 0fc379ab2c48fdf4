/*
 * Holds the settings for a stats-reporting plugin: its ID and tag, game tag, app ID, switches for
 * automatic register, login and pay reporting, a test mode with a host:port address, and filters
 * on which payments get reported. Every field is public, static and non-final, so any code can
 * change these values at runtime.
 */
package com.lanvelor.fnsdk.tool.toutiao_stat;

/**
 * 配置类
 */
public class FNToolConfig {
	/**
	 * 插件ID(分配的)
	 */
	public static String fn_pluginId = "84";
	/**
	 * 插件标识(控制台设置的)
	 */
	public static String fn_pluginTag = "toutiao_stat";

	/**
	 * 游戏标识
	 */
	public static String gameTag = "wonverteniu";
	/**
	 * 头条Aid
	 */
	public static int aid = 188427;

	/**
	 * 是否上报注册
	 */
	public static boolean isLogRegAuto = true;
	/**
	 * 是否上报登录
	 */
	public static boolean isLogLoginAuto = false;
	/**
	 * 是否上报支付
	 */
	public static boolean isLogPayAuto = false;
	/** 是否用建角回调替换注册回调 */
	public static boolean useCreateRoleReplaceRegister = false;

	/**
	 * 是否测试
	 */
	public static boolean isTest = false;

	/**
	 * 测试地址
	 */
	public static String testHost = "10.1.102.23:10304";

	//**************************** 上报用 ***********************************//

	/**
	 * 是否只对当天第一次充值用户进行充值行为上报
	 */
	public static boolean isLogPayJustFirstDay = true;

	/**
	 * 是否只对充值过一次的用户进行充值行为上报（累加值）
	 */
	public static boolean isLogPayJustOenCount = true;
	/** 是否上报注册 */
	public static String upRegByLevel = "";
	/** 是否上报升级 */
	public static String upLevelChangeYD = "";

	/**
	 * These two settings are stored as strings, defaulting to "100" and "0", so any code that
	 * reads them as numbers has to parse them first.
	 */
	public static String openPluginRate = "100";
	public static String upPayByPrice = "0";
	/** 0：国内， 1：海外 */
	public static int initDomain = 0;
	/**
	 * Unlike upPayByPrice, this hour setting is a plain int, defaulting to zero.
	 */
	public static int upPayByHours = 0;

}
