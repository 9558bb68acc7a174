/*
 * Holds one day's weather summary (high and low temperature, chance of precipitation, unit and
 * precipitation kind) and renders it as a short localized line of text. The values are set through
 * the constructors or setters, and toString(Resources) later resolves the unit and precipitation
 * labels from Android string resources. The object is Serializable, so it can be passed between
 * components.
 */
package com.briratec.app.android.weather;

import android.content.res.Resources;

import com.briratec.app.android.R;

import java.io.Serializable;
import java.util.Locale;

public class WeatherAlert implements Serializable {
	
	/**
	 * Both formats print high before low, each followed by a degree sign and then the unit label;
	 * the longer one adds the percentage (%% prints a literal percent sign) and a precipitation
	 * label.
	 */
	private static final String notificationFormatWithPop = "%d°/%d°%s, %d%% %s";
	private static final String notificationFormatNoPop = "%d°/%d°%s";
	
	private int high;
	private int low;
	/**
	 * Chance of precipitation as a whole percentage; it appears in the text only when it is 5 or
	 * more.
	 */
	private int pop;
	
	private WeatherAlert.DegreeType degreeType;
	
	private PrecipitationType precipitationType;
	
	/**
	 * Defaults describe 0°/0° Celsius with no chance of rain, so toString takes the short format.
	 */
	public WeatherAlert() {
		setHigh(0);
		setLow(0);
		setPop(0);
		setDegreeType(DegreeType.CELSIUS);
		setPrecipitationType(PrecipitationType.RAIN);
	}
	
	public WeatherAlert(int high, int low, int pop, DegreeType degreeType, PrecipitationType precipitationType) {
		setHigh(high);
		setLow(low);
		setPop(pop);
		setDegreeType(degreeType);
		setPrecipitationType(precipitationType);
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public int getPop() {
		return pop;
	}

	public void setPop(int pop) {
		this.pop = pop;
	}

	public PrecipitationType getPrecipitationType() {
		return precipitationType;
	}

	public void setPrecipitationType(PrecipitationType precipitationType) {
		this.precipitationType = precipitationType;
	}
	
	public String toString(Resources res) {
		String degreeTypeStr = res.getString(degreeType.getResId());
		String notification;
		// For example, high 20, low 10 and pop 40 gives "20°/10°" plus the unit label, then ", 40%
		// " and the precipitation label; with pop 4 only the temperatures and unit appear.
		// Locale.US keeps the digits ASCII whatever the device locale is.
		if (pop >= 5) {
			notification = String.format(Locale.US, notificationFormatWithPop, 
							high, low, degreeTypeStr, pop, res.getString(precipitationType.getResId()));
		} else {
			notification = String.format(Locale.US, notificationFormatNoPop, high, low, degreeTypeStr);
		}
		
		return notification;
	}

	public WeatherAlert.DegreeType getDegreeType() {
		return degreeType;
	}

	public void setDegreeType(WeatherAlert.DegreeType degreeType) {
		this.degreeType = degreeType;
	}
	
	/**
	 * Each constant carries a string resource id that toString resolves through Resources, so the
	 * label follows the app's translations.
	 */
	public static enum DegreeType {
		FAHRENHEIT(R.string.fahrenheit), CELSIUS(R.string.celsius);
		
		private final int resId;
		
		private DegreeType(int resId) {
			this.resId = resId;
		}
		
		public int getResId() {
			return resId;
		}
	}
	
	public static enum PrecipitationType {
		
		RAIN(R.string.WEATHER_PRECIPITATION_RAIN),
		
		SNOW(R.string.WEATHER_PRECIPITATION_SNOW),
		
		FLURRY(R.string.WEATHER_PRECIPITATION_FLURRY), 
		
		SLEET(R.string.WEATHER_PRECIPITATION_SLEET),
		
		THUNDERSTORM(R.string.WEATHER_PRECIPITATION_THUNDERSTORM);
		
		private final int resId;
		
		private PrecipitationType(int resId) {
			this.resId = resId;
		}
		
		public int getResId() {
			return resId;
		}
	}
}
