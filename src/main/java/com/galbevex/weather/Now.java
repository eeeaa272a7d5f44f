/*
 * Serializable model of current conditions, mapping key tmp to temperature and cond.txt to the
 * description text.
 */
package com.galbevex.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 实况天气
 */
public class Now implements Serializable{

    @SerializedName("tmp")
    public String temperature;  //温度

    @SerializedName("cond")
    public Condition more;

    public class Condition{
        @SerializedName("txt")
        public  String text;   //实况天气 描述
    }

}
