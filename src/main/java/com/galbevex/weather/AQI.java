/*
 * Serializable air quality model: a city entry with AQI and PM2.5 strings.
 */
package com.galbevex.weather;

import java.io.Serializable;

public class AQI implements Serializable{

    public City city;

    public class City{
        public  String aqi ;//空气质量指数
        public  String pm25 ; //PM2.5
    }

}
