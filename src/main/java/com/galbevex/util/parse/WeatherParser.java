/*
 * Maps the first object of the top-level "HeWeather" array onto Weather with Gson, ignoring later
 * entries. Returns null when the JSON is invalid or the array is missing or empty.
 */
package com.galbevex.util.parse;

import com.google.gson.Gson;
import com.galbevex.weather.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {

    /**
     * 解析返回的Json数据
     */
    public static Weather parseWeather(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("HeWeather");
            String weatherContent = jsonArray.getJSONObject(0).toString();
            return new Gson().fromJson(weatherContent, Weather.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
