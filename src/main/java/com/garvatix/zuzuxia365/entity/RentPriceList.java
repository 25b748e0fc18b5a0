/*
 * Holds one renewal option as three ints: id, price and day. Like RentPrice it is both Parcelable
 * and Serializable, but its price is an int rather than a String. Each instance is a single entry,
 * and Order keeps them in an ArrayList.
 */
package com.garvatix.zuzuxia365.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RentPriceList implements Parcelable, Serializable {
    private int rent_price_id;
    private int price;
    private int day;

    public int getRent_price_id() {
        return rent_price_id;
    }

    public void setRent_price_id(int rent_price_id) {
        this.rent_price_id = rent_price_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three ints in the order the Parcel constructor reads them; fields that were never set
     * travel as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rent_price_id);
        dest.writeInt(this.price);
        dest.writeInt(this.day);
    }

    public RentPriceList() {
    }

    protected RentPriceList(Parcel in) {
        this.rent_price_id = in.readInt();
        this.price = in.readInt();
        this.day = in.readInt();
    }

    public static final Parcelable.Creator<RentPriceList> CREATOR = new Parcelable.Creator<RentPriceList>() {
        @Override
        public RentPriceList createFromParcel(Parcel source) {
            return new RentPriceList(source);
        }

        @Override
        public RentPriceList[] newArray(int size) {
            return new RentPriceList[size];
        }
    };
}
