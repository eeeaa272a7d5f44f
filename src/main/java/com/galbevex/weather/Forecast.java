/*
 * Serializable model of one forecast day: the date, max and min temperature under key tmp, and
 * daytime condition text under cond.txt_d.
 */
package com.galbevex.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Forecast implements Serializable{

    public String date ; //日期
    @SerializedName("tmp")
    public Temperature temperature;

    @SerializedName("cond")
    public Condition more;

    public class Temperature{
        public  String max;
        public  String min;
    }

    public class Condition{
        @SerializedName("txt_d")
        public String textDay;
    }

}
