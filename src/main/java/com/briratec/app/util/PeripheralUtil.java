package com.briratec.app.util;

import android.content.Context;

import com.briratec.app.android.R;
import com.briratec.sdk.Peripheral;

import java.util.regex.Pattern;

public class PeripheralUtil {

	/**
	 * @param context
	 * @param peripheral
	 * @return String with peripheral information
	 * 
	 * Takes the peripheral name and, if it matches a Play or Band, formats it
	 * with the device name and the peripheral code. Returns the plain name for
	 * other devices, or "null" if the context or the name is null.
	 */
	public static String translateName(Context context, Peripheral peripheral) {
		String peripheralString = "null";
		if (peripheral.getName() != null && context != null) {
			peripheralString = peripheral.getName();
			String deviceName = null;
			// Pattern.matches must match the whole name, so only names that begin with a device
			// prefix qualify.
			if (Pattern.matches(Device.PLAY.getPattern(), peripheral.getName())) {
				deviceName = context.getString(R.string.play);
			}
			else if (Pattern.matches(Device.BAND.getPattern(), peripheral.getName())) {
				deviceName = context.getString(R.string.band);
			} 
			if (deviceName != null) {
				peripheralString = String.format(context.getString(R.string.briratec_play_peripheral), 
					context.getString(R.string.briratec), 
					deviceName, 
					peripheral.getCode());
			}
		}
		return peripheralString;
	}
	
	/**
	 * @param name
	 * @return matching Device enum
	 * This function takes the peripheral name (the unique nickname) and returns the Device enum
	 * based on the regexp. If no suitable match is made, this will return null
	 */
	public static Device getDeviceFromPeripheralName(String name) {
		Device type = null;
		if (name != null) {
			if (Pattern.matches(Device.PLAY.getPattern(), name)) {
				type = Device.PLAY;
			} else if (Pattern.matches(Device.BAND.getPattern(), name)) {
				type = Device.BAND;
			} else if (Pattern.matches(Device.TOUCH.getPattern(), name)) {
				type = Device.TOUCH;
			}
		}
		return type;
	}
	
	/**
	 * @param peripheralId
	 * @return boolean true if the peripheral type has sleep counting abilities,
	 * 			false if it does not, or if there is no matching peripheral (null).
	 * This takes a peripheral name, resolves it to the Device enum, and outputs the 
	 * given permissions of such a device (whether it can count sleep or not)
	 */
	public static boolean hasSleepCountingAbilities(String peripheralId) {
		Device device = getDeviceFromPeripheralName(peripheralId);
		boolean hasAbilities = false;
		
		if (device != null) {
			switch (device) {
				case BAND:
					hasAbilities = true;
					break;
				case PLAY:
					hasAbilities = false;
					break;
				case TOUCH:
					hasAbilities = true;
					break;
				default:
					break;
			}
		}
		
		return hasAbilities;
	}
	
	/**
	 * @param peripheralId
	 * @return boolean true if the peripheral type has stair counting abilities,
	 * 			false if it does not, or if there is no matching peripheral (null).
	 * This takes a peripheral name, resolves it to the Device enum, and outputs the 
	 * given permissions of such a device (whether it can count stairs or not)
	 */
	public static boolean hasStairCountingAbilities(String peripheralId) {
		Device device = getDeviceFromPeripheralName(peripheralId);
		boolean hasAbilities = false;
		
		if (device != null) {
			switch (device) {
				case BAND:
					hasAbilities = false;
					break;
				case PLAY:
					hasAbilities = true;
					break;
				case TOUCH:
					hasAbilities = false;
					break;
				default:
					break;
			}
		}
		
		return hasAbilities;
	}
	
	/**
	 * @param battery
	 * @param device
	 * @return boolean
	 * 
	 * returns true if the battery percentage is at or below 10 for a known device;
	 * false for a null device or a negative percentage.
	 */
	public static boolean hasLowBattery(int battery, Device device) {
		boolean hasLowBattery;
		
		if (device == null) {
			hasLowBattery = false;
		}
		else if (battery < 0) {
			hasLowBattery = false;
		}
		else {
			switch (device) {
				case BAND:
					hasLowBattery = battery <= 10;
					break;
				case PLAY:
					hasLowBattery = battery <= 10;
					break;
				case TOUCH:
					hasLowBattery = battery <= 10;
					break;
				default:
					hasLowBattery = false;
					break;
			}
		}
		
		return hasLowBattery;
	}
	
	public enum Device {
		/**
		 * A name starting with "STVG" matches BAND, not PLAY, because the PLAY pattern only allows
		 * "STVA" to "STVD".
		 */
		BAND ("(STVG.*)|(G.*)", R.string.band_ota_file_type, R.drawable.band_big, R.string.band), 
		TOUCH ("H.*", R.string.sh02_ota_file_type, R.drawable.touch_big, R.string.touch), 
		PLAY ("(STV[A-D].*)|(5528.*)", R.string.play_ota_file_type, R.drawable.play_icon, R.string.play);
		
		final String pattern;
		final int fileNameId;
		final int iconId;
		final int nameId;
		
		private Device(final String pattern, final int fileNameId, final int iconId, final int nameId) {
			this.pattern = pattern;
			this.fileNameId = fileNameId;
			this.iconId = iconId;
			this.nameId = nameId;
		}
		
		public String getPattern() {
			return this.pattern;
		}
		
		public int getFileNameId() {
			return this.fileNameId;
		}
		
		public int getIconId() {
			return this.iconId;
		}
		
		public int getNameId() {
			return this.nameId;
		}
	}
	
}
