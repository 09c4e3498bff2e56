/*
 * Holds the general app configuration parsed from the stored settings JSON. It covers int flags,
 * intervals and tolerances, display messages, nested two-factor, location API, long code and push
 * message objects, and two string-keyed maps of screen and field settings. Each field has a plain
 * getter and setter with no validation, and an initial value stands until a setter replaces it.
 * GenSettingManager caches one instance and reads the two maps with composite keys.
 */
package com.rendatec.imobs.core.data.settings;

import java.util.HashMap;

public class GenSettings {

	/**
	 * The version has no initializer and reads 0 until set.
	 */
	private int version;
	private int statusCheckInterval = 30;

	/**
	 * The GPS and server time checks start at 1, and both of their tolerances start at 15. These
	 * flags are plain ints, not booleans, so a setter keeps any value it receives.
	 */
	private int gpstimeCheck = 1;
	private int gpstimeCheckTolarance = 15;
	private int serverTimeCheck = 1;
	private int servertimeCheckTolarance = 15;
	/**
	 * Starts at 0, unlike the nonzero intervals around it.
	 */
	private int gpsCheckInterval = 0;
	/**
	 * 60 * 60 evaluates to 3600.
	 */
	private int gpsPushInternal = 60 * 60;
	/**
	 * The one String among these GPS settings, which is null until its setter runs.
	 */
	private String SetGpsAlertSetting;
	private int gpsSubScriptionInterval = 1;
	/**
	 * Has no initializer and starts at 0, while the radius below starts at 300.
	 */
	private int GeoFenceFieldId;
	private int GeoFenceRadius = 300;
	/**
	 * Two getters, isEnablescreenLogging and isScreenLoggingEnabled, both return this same field.
	 */
	private boolean EnablescreenLogging = false;
	/**
	 * This object, like gcmMessage, locationApiSettings and longCodeSettings below, has no default
	 * instance and is null until its setter runs.
	 */
	private TwoFactorSetting twoFactorSetting;
	/**
	 * EnableSync starts at 1, while enableNativeDateCheck, preventScreenOff, enableNetworkTimezone
	 * and EnablePIP start at 0.
	 */
	private int EnableSync = 1;
	private int enableNativeDateCheck = 0;
	private GcmMsgSetting gcmMessage;
	/**
	 * Starts at 1000.
	 */
	private int gpsFetchDistance = 1000;
	private int preventScreenOff = 0;
	private int enableNetworkTimezone = 0 ;  //disable = 0, Enable  = 1

	private LocationApiSettings locationApiSettings;
	private LongCodeSettings longCodeSettings;
	private int EnablePIP = 0;
	/**
	 * These three messages have built-in text that holds until a setter replaces it.
	 */
	private String infoTitle = "Info";
	private String appResetSuccessMessage ="Application reset successfully";
	private String appResetFailMessage ="Application reset failed"; 
	/**
	 * Stays null until setSynFieilds runs, because no empty array is created.
	 */
	private String[] synFieilds;
	/**
	 * GenSettingManager.GetScreenSettings looks entries up by type, keyName and screenId joined
	 * with underscores. While this map is null, that lookup returns null.
	 */
	private HashMap<String, ScreenSettings> screenSettingsArray;
	/**
	 * GenSettingManager.GetFieldClickInterval looks entries up by fieldId and screenId joined with
	 * an underscore, and it also returns null while this map is null.
	 */
	private HashMap<String, FieldSettings> fieldSettingsarray;
	/**
	 * The force update screen, the store address and newAppVersion all start with fixed built-in
	 * values.
	 */
	private int forceUpdateScreen = 210;
	private String playStoreUrl = "https://play.google.com/store/apps/details?id=com.rendatec.imobs.imapp";
	
	
	private int newAppVersion = 269;
	
	/**
	 * Both force update flags start at 0, while the interval and its type below start at 1.
	 */
	private int isForceUpdateEnable = 0;
	private int isForceUpdateMandatory = 0;
	
	private int force_update_interval = 1;
	private int force_update_interval_type = 1;

	public  String getAppResetFailMessage() {
		return appResetFailMessage;
	}

	public String getAppResetSuccessMessage() {
		return appResetSuccessMessage;
	}

	public int getEnableNativeDateCheck() {
		return enableNativeDateCheck;
	}

	public int getEnableNetworkTimezone() {
		return enableNetworkTimezone;
	}

	public int getEnablePIP() {
		return EnablePIP;
	}

	public int getEnableSync() {
		return EnableSync;
	}

	public HashMap<String, FieldSettings> getFieldSettingsarray() {
		return fieldSettingsarray;
	}

	public int getForceUpdateScreen() {
		return forceUpdateScreen;
	}

	public int getForce_update_interval() {
		return force_update_interval;
	}

	public int getForce_update_interval_type() {
		return force_update_interval_type;
	}

	public GcmMsgSetting getGcmMessage() {
		return gcmMessage;
	}

	public int getGeoFenceFieldId() {
		return GeoFenceFieldId;
	}

	public int getGeoFenceRadius() {
		return GeoFenceRadius;
	}

	public int getGpsCheckInterval() {
		return gpsCheckInterval;
	}

	public int getGpsFetchDistance() {
		return gpsFetchDistance;
	}

	public int getGpsPushInternal() {
		return gpsPushInternal;
	}

	public int getGpsSubScriptionInterval() {
		return gpsSubScriptionInterval;
	}

	public int getGpstimeCheck() {
		return gpstimeCheck;
	}

	public int getGpstimeCheckTolarance() {
		return gpstimeCheckTolarance;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public int getIsForceUpdateEnable() {
		return isForceUpdateEnable;
	}

	public int getIsForceUpdateMandatory() {
		return isForceUpdateMandatory;
	}

	public LocationApiSettings getLocationApiSettings() {
		return locationApiSettings;
	}

	public LongCodeSettings getLongCodeSettings() {
		return longCodeSettings;
	}

	public int getNewAppVersion() {
		return newAppVersion;
	}

	public String getPlayStoreUrl() {
		return playStoreUrl;
	}

	public int getPreventScreenOff() {
		return preventScreenOff;
	}

	public HashMap<String, ScreenSettings> getScreenSettingsArray() {
		return screenSettingsArray;
	}

	public int getServerTimeCheck() {
		return serverTimeCheck;
	}

	public int getServertimeCheckTolarance() {
		return servertimeCheckTolarance;
	}

	public String getSetGpsAlertSetting() {
		return SetGpsAlertSetting;
	}

	public int getStatusCheckInterval() {
		return statusCheckInterval;
	}

	public String[] getSynFieilds() {
		return synFieilds;
	}

	public TwoFactorSetting getTwoFactorSetting() {
		return twoFactorSetting;
	}

	public int getVersion() {
		return version;
	}

	public boolean isEnablescreenLogging() {
		return EnablescreenLogging;
	}

	public boolean isScreenLoggingEnabled() {
		return EnablescreenLogging;
	}

	public void setAppResetFailMessage(String appResetFailMessage) {
		this.appResetFailMessage = appResetFailMessage;
	}

	public void setAppResetSuccessMessage(String appResetSuccessMessage) {
		this.appResetSuccessMessage = appResetSuccessMessage;
	}

	public void setEnableNativeDateCheck(int enableNativeDateCheck) {
		this.enableNativeDateCheck = enableNativeDateCheck;
	}

	public void setEnableNetworkTimezone(int enableNetworkTimezone) {
		this.enableNetworkTimezone = enableNetworkTimezone;
	}

	public void setEnablePIP(int enablePIP) {
		EnablePIP = enablePIP;
	}

	public void setEnableSync(int enableSync) {
		EnableSync = enableSync;
	}

	public void setEnablescreenLogging(boolean enablescreenLogging) {
		EnablescreenLogging = enablescreenLogging;
	}

	public void setFieldSettingsarray(HashMap<String, FieldSettings> fieldSettingsarray) {
		this.fieldSettingsarray = fieldSettingsarray;
	}

	public void setForceUpdateScreen(int forceUpdateScreen) {
		this.forceUpdateScreen = forceUpdateScreen;
	}

	public void setForce_update_interval(int force_update_interval) {
		this.force_update_interval = force_update_interval;
	}

	public void setForce_update_interval_type(int force_update_interval_type) {
		this.force_update_interval_type = force_update_interval_type;
	}

	public void setGcmMessage(GcmMsgSetting gcmMessage) {
		this.gcmMessage = gcmMessage;
	}

	public void setGeoFenceFieldId(int geoFenceFieldId) {
		GeoFenceFieldId = geoFenceFieldId;
	}

	public void setGeoFenceRadius(int geoFenceRadius) {
		GeoFenceRadius = geoFenceRadius;
	}

	public void setGpsCheckInterval(int gpsCheckInterval) {
		this.gpsCheckInterval = gpsCheckInterval;
	}

	public void setGpsFetchDistance(int gpsFetchDistance) {
		this.gpsFetchDistance = gpsFetchDistance;
	}

	public void setGpsPushInternal(int gpsPushInternal) {
		this.gpsPushInternal = gpsPushInternal;
	}

	public void setGpsSubScriptionInterval(int gpsSubScriptionInterval) {
		this.gpsSubScriptionInterval = gpsSubScriptionInterval;
	}

	public void setGpstimeCheck(int gpstimeCheck) {
		this.gpstimeCheck = gpstimeCheck;
	}

	public void setGpstimeCheckTolarance(int gpstimeCheckTolarance) {
		this.gpstimeCheckTolarance = gpstimeCheckTolarance;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public void setIsForceUpdateEnable(int isForceUpdateEnable) {
		this.isForceUpdateEnable = isForceUpdateEnable;
	}

	public void setIsForceUpdateMandatory(int isForceUpdateMandatory) {
		this.isForceUpdateMandatory = isForceUpdateMandatory;
	}

	public void setLocationApiSettings(LocationApiSettings locationApiSettings) {
		this.locationApiSettings = locationApiSettings;
	}

	public void setLongCodeSettings(LongCodeSettings longCodeSettings) {
		this.longCodeSettings = longCodeSettings;
	}

	public void setNewAppVersion(int newAppVersion) {
		this.newAppVersion = newAppVersion;
	}

	public void setPlayStoreUrl(String playStoreUrl) {
		this.playStoreUrl = playStoreUrl;
	}

	public void setPreventScreenOff(int preventScreenOff) {
		this.preventScreenOff = preventScreenOff;
	}

	public void setScreenSettingsArray(HashMap<String, ScreenSettings> screenSettingsArray) {
		this.screenSettingsArray = screenSettingsArray;
	}

	public void setServerTimeCheck(int serverTimeCheck) {
		this.serverTimeCheck = serverTimeCheck;
	}

	public void setServertimeCheckTolarance(int servertimeCheckTolarance) {
		this.servertimeCheckTolarance = servertimeCheckTolarance;
	}

	public void setSetGpsAlertSetting(String setGpsAlertSetting) {
		SetGpsAlertSetting = setGpsAlertSetting;
	}

	public void setStatusCheckInterval(int statusCheckInterval) {
		this.statusCheckInterval = statusCheckInterval;
	}

	public void setSynFieilds(String[] synFieilds) {
		this.synFieilds = synFieilds;
	}

	public void setTwoFactorSetting(TwoFactorSetting twoFactorSetting) {
		this.twoFactorSetting = twoFactorSetting;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	
}
