/*
 * Holds one rental price option: an id, a price as a String and a number of days. It implements
 * both Parcelable and Serializable, so it can travel in a Parcel through CREATOR or be written by
 * Java serialization, as happens when an Order holding a list of them is serialized.
 */
package com.garvatix.zuzuxia365.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RentPrice implements Parcelable, Serializable {
    private int rent_price_id;
    private String rent_price;
    private int rent_day;

    public int getRent_price_id() {
        return rent_price_id;
    }

    public void setRent_price_id(int rent_price_id) {
        this.rent_price_id = rent_price_id;
    }

    public String getRent_price() {
        return rent_price;
    }

    public void setRent_price(String rent_price) {
        this.rent_price = rent_price;
    }

    public int getRent_day() {
        return rent_day;
    }

    public void setRent_day(int rent_day) {
        this.rent_day = rent_day;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes int, String, int. The Parcel constructor reads the same three in that order, so the
     * two must change together or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rent_price_id);
        dest.writeString(this.rent_price);
        dest.writeInt(this.rent_day);
    }

    public RentPrice() {
    }

    protected RentPrice(Parcel in) {
        this.rent_price_id = in.readInt();
        this.rent_price = in.readString();
        this.rent_day = in.readInt();
    }

    public static final Parcelable.Creator<RentPrice> CREATOR = new Parcelable.Creator<RentPrice>() {
        @Override
        public RentPrice createFromParcel(Parcel source) {
            return new RentPrice(source);
        }

        @Override
        public RentPrice[] newArray(int size) {
            return new RentPrice[size];
        }
    };
}
