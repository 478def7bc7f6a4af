/*
 * Keeps a connected device's identity strings, volume and battery readings. The volume setters
 * keep the current volume between 0 and the maximum. getPowerState turns the stored voltage range
 * into a percentage, and canViewPower reports whether a usable range has arrived. reset returns
 * everything to empty strings and zeros, so one instance can be reused across connections.
 */
package com.zalvira.music.smartlink.source;

public class DeviceInfo {
	/**
	 * The setters keep 0 <= mCurVolume <= mMaxVolume. Both start at 0, so any current volume set
	 * before a maximum is clamped to 0.
	 */
	private int     mMaxVolume = 0;
	private int     mCurVolume = 0;

	private String  mManufacturerName;
	private String  mModelNumber;
	private String  mSerialNumber;
	private String  mFirmwareRevision;
	private String  mHardwareRevision;
	private String  mSoftwareRevision;
	private String  mSystemId;

	/**
	 * Filled only by setPowerState; a maximum of 0 means no battery data has been received.
	 */
	private boolean mIsCharge = false;
	private int     mMaxVoltage = 0;
	private int     mMinVoltage = 0;
	private int     mCurVoltage = 0;

	public DeviceInfo () {
	}

	public DeviceInfo(
			String manufacturerName,
			String modelNumber,
			String serialNumber,
			String firmwareRevision,
			String hardwareRevision,
			String softwareRevision,
			String systemId,
			int    maxVolume) {
		mManufacturerName = manufacturerName;
		mModelNumber = modelNumber;
		mSerialNumber = serialNumber;
		mFirmwareRevision = firmwareRevision;
		mHardwareRevision = hardwareRevision;
		mSoftwareRevision = softwareRevision;
		mSystemId = systemId;
		mMaxVolume = maxVolume;
	}

	/**
	 * True only after setPowerState has stored a positive maximum voltage; reset makes it false
	 * again.
	 */
	public boolean canViewPower() {
		return mMaxVoltage > 0;
	}

	public int getCurVolume() {
		return mCurVolume;
	}

	public String getFirmwareRevision() {
		return mFirmwareRevision;
	}

	public String getHardwareRevision() {
		return mHardwareRevision;
	}

	public String getManufacturerName() {
		return mManufacturerName;
	}

	public int getMaxvolume() {
		return mMaxVolume;
	}

	public String getModelNumber() {
		return mModelNumber;
	}

	// Battery level scaled from the voltage range; 100 when the range is not valid
	public int getPowerState() {
		// An equal or inverted range would divide by zero or give a meaningless sign, so full
		// charge is reported instead.
		if ( mMinVoltage >= mMaxVoltage )
			return 100;

		// Yields a percentage: min 3000, max 4200, current 3600 gives 600 * 100 / 1200
		// = 50.
		return (mCurVoltage - mMinVoltage) * 100 / (mMaxVoltage - mMinVoltage);
	}
	public String getSerialNumber() {
		return mSerialNumber;
	}

	public String getSoftwareRevision() {
		return mSoftwareRevision;
	}

	public String getSystemId() {
		return mSystemId;
	}
	public boolean isCharge() {
		return mIsCharge;
	}

	/**
	 * Strings become "" here, whereas a newly built instance has null strings; code that tests for
	 * null sees the two states differently.
	 */
	public void reset() {
		mManufacturerName = "";
		mModelNumber = "";
		mSerialNumber = "";
		mFirmwareRevision = "";
		mHardwareRevision = "";
		mSoftwareRevision = "";
		mSystemId = "";

		mMaxVolume = 0;

		mMinVoltage = 0;
		mMaxVoltage = 0;
		mCurVoltage = 0;

		mCurVolume = 0;
		mIsCharge = false;
	}

	/**
	 * Negative values are ignored and the old volume kept. Values above the maximum are clamped:
	 * with a maximum of 15, setting 20 stores 15.
	 */
	public void setCurVolume(int volume) {
		if ( volume >= 0 ) {
			mCurVolume = volume;
			if ( mCurVolume > mMaxVolume )
				mCurVolume = mMaxVolume;
		}
	}

	public void setFirmwareRevision(String firmwareRevision) {
		this.mFirmwareRevision = firmwareRevision;
	}

	public void setHardwareRevision(String hardwareRevision) {
		this.mHardwareRevision = hardwareRevision;
	}

	public void setManufacturerName(String manufacturerName) {
		this.mManufacturerName = manufacturerName;
	}

	/**
	 * Lowering the maximum pulls the current volume down with it: a current volume of 10 with a
	 * new maximum of 8 becomes 8. Negative values are ignored.
	 */
	public void setMaxVolume(int maxVolume) {
		if ( maxVolume >= 0 ) {
			mMaxVolume = maxVolume;
			if ( mCurVolume > mMaxVolume )
				mCurVolume = mMaxVolume;
		}
	}

	public void setModelNumber(String modelNumber) {
		this.mModelNumber = modelNumber;
	}

	/**
	 * Any nonzero state counts as charging. The three voltages are stored without checks;
	 * getPowerState handles a bad range.
	 */
	public void setPowerState(int state, int minVoltage, int maxVoltage, int curVoltage) {
		mIsCharge = state != 0;
		mMinVoltage = minVoltage;
		mMaxVoltage = maxVoltage;
		mCurVoltage = curVoltage;
	}

	public void setSerialNumber(String serialNumber) {
		this.mSerialNumber = serialNumber;
	}

	public void setSoftwareRevision(String softwareRevision) {
		this.mSoftwareRevision = softwareRevision;
	}

	public void setSystemId(String systemId) {
		this.mSystemId = systemId;
	}

}
