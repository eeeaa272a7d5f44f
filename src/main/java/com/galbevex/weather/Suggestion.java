/*
 * Serializable model of advice texts: the comf, cw and sport objects each reduce to their txt
 * string. Sport needs no annotation because its key matches the field name.
 */
package com.galbevex.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Suggestion implements Serializable{

    @SerializedName("comf")
    public Comfort comfort;

    @SerializedName("cw")
    public CarWash carWash;

    public Sport sport;

    public class Comfort{
        @SerializedName("txt")
        public String text;
    }

    public class CarWash{
        @SerializedName("txt")
        public String text;
    }

    public class Sport{
        @SerializedName("txt")
        public String text;
    }
}
