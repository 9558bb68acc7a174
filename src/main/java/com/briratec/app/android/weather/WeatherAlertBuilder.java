/*
 * Turns a JSON forecast response into a WeatherAlert for the first forecast day. build walks the
 * nested forecast, simpleforecast and forecastday path, reads the high, low, pop and icon fields,
 * and picks Celsius or Fahrenheit values from the caller's unit flag. The forecast icon name is
 * translated to a precipitation kind through a static lookup table filled once when the class
 * loads.
 */
package com.briratec.app.android.weather;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.briratec.app.android.weather.WeatherAlert.DegreeType;
import com.briratec.app.android.weather.WeatherAlert.PrecipitationType;

public class WeatherAlertBuilder {

	private static final int FIRST_DAY_INDEX = 0;
	private static final String ICON_KEY = "icon";
	private static final String POP_KEY = "pop";
	private static final String FORECAST_KEY = "forecast";
	private static final String SIMPLE_FORECAST_KEY = "simpleforecast";
	private static final String FORECAST_DAY_KEY = "forecastday";
	
	private static final String HIGH_KEY = "high";
	private static final String LOW_KEY = "low";
	private static final String FAHRENHEIT_KEY = "fahrenheit";
	private static final String CELSIUS_KEY = "celsius";
	
	/**
	 * Keys are icon names from the forecast JSON. Dry or unknown conditions also map to RAIN, so a
	 * precipitation label can still be shown when pop reaches 5. An icon that is not listed makes
	 * get return null.
	 */
	private static final Map<String, PrecipitationType> precipitationMap = new HashMap<String, PrecipitationType>();
	static {
		// Rain Map
		precipitationMap.put("rain", PrecipitationType.RAIN);
		precipitationMap.put("chancerain", PrecipitationType.RAIN);
		precipitationMap.put("clear", PrecipitationType.RAIN);
		precipitationMap.put("cloudy", PrecipitationType.RAIN);
		precipitationMap.put("fog", PrecipitationType.RAIN);
		precipitationMap.put("hazy", PrecipitationType.RAIN);
		precipitationMap.put("mostlycloudy", PrecipitationType.RAIN);
		precipitationMap.put("mostlysunny", PrecipitationType.RAIN);
		precipitationMap.put("partlycloudy", PrecipitationType.RAIN);
		precipitationMap.put("partlysunny", PrecipitationType.RAIN);
		precipitationMap.put("sunny", PrecipitationType.RAIN);
		precipitationMap.put("unknown", PrecipitationType.RAIN);
		
		// Snow Map
		precipitationMap.put("chancesnow", PrecipitationType.SNOW);
		precipitationMap.put("snow", PrecipitationType.SNOW);
		
		// Sleet Map
		precipitationMap.put("chancesleet", PrecipitationType.SLEET);
		precipitationMap.put("sleet", PrecipitationType.SLEET);
		
		// Flurry Map
		precipitationMap.put("chanceflurries", PrecipitationType.FLURRY);
		precipitationMap.put("flurries", PrecipitationType.FLURRY);
		
		// Thunderstorm Map
		precipitationMap.put("chancetstorms", PrecipitationType.THUNDERSTORM);
		precipitationMap.put("tstorms", PrecipitationType.THUNDERSTORM);
	}
	
	/**
	 * unitType 0 selects Celsius and any other value selects Fahrenheit. A missing key or an empty
	 * forecastday array makes the org.json getters throw JSONException, which is passed on to the
	 * caller.
	 */
	public static WeatherAlert build(JSONObject weatherUnderground, int unitType) throws JSONException {
		// Index 0 is the first entry in the forecastday array. Only that day is read, and later
		// days are ignored.
		JSONObject todayForecast = weatherUnderground.getJSONObject(FORECAST_KEY)
											.getJSONObject(SIMPLE_FORECAST_KEY)
											.getJSONArray(FORECAST_DAY_KEY)
											.getJSONObject(FIRST_DAY_INDEX);
		JSONObject highs = todayForecast.getJSONObject(HIGH_KEY);
		JSONObject lows = todayForecast.getJSONObject(LOW_KEY);
		String icon = todayForecast.getString(ICON_KEY);
		int pop = todayForecast.getInt(POP_KEY);
		
		// The same unitType test chooses both the JSON key and the enum, so the numbers read and
		// the unit label shown always agree.
		String degreeType = (unitType == 0) ? CELSIUS_KEY : FAHRENHEIT_KEY;
		int high = highs.getInt(degreeType);
		int low = lows.getInt(degreeType);
		DegreeType type = (unitType == 0) ? DegreeType.CELSIUS : DegreeType.FAHRENHEIT;
		
		return new WeatherAlert(high, low, pop, type, precipitationMap.get(icon));
	}
}
