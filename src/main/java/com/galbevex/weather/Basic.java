/*
 * Serializable location header; JSON keys city, id and update.loc map onto cityName, weatherId and
 * localTime.
 */
package com.galbevex.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Basic implements Serializable{

    @SerializedName("city")
    public String cityName;
    @SerializedName("id")
    public String weatherId;
    public  Update update;

    public class Update{
        @SerializedName("loc")
        public  String localTime;
    }

}
