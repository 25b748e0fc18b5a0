/*
 * Reply envelope whose data is a list of delivery addresses. Address carries everything an address
 * screen edits and is written to and read from a Parcel in one fixed field order.
 */
package com.garvatix.zuzuxia365.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AddressEntity extends BaseEntity {
    private List<Address> data;

    public List<Address> getData() {
        return data;
    }

    /**
     * A delivery address. Parcelable for the "address" extra; Gson also sends it whole as the body
     * of address/add and address/edit, and keeps the default one in prefs "default_address".
     */
    public static class Address implements Parcelable {
        /**
         * There is no setter, so an Address made with the no-arg constructor keeps 0 here.
         */
        private long address_id;
        private String consignee;
        private String mobile;
        /**
         * There is no setter; region is only filled from a server reply or a Parcel.
         */
        private String region;
        private String address;
        /**
         * Region ids from the picker; the server fills region from them.
         */
        private int province;
        private int city;
        private int district;

        /**
         * Used when a new address is filled through the setters before it is sent.
         */
        public Address() {
        }

        public long getAddress_id() {
            return address_id;
        }

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getRegion() {
            return region;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setProvince(int province) {
            this.province = province;
        }

        public void setCity(int city) {
            this.city = city;
        }

        public void setDistrict(int district) {
            this.district = district;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is a long, four strings, then three ints. Address(Parcel) must read
            // in exactly this order, or fields come back shifted.
            dest.writeLong(this.address_id);
            dest.writeString(this.consignee);
            dest.writeString(this.mobile);
            dest.writeString(this.region);
            dest.writeString(this.address);
            dest.writeInt(this.province);
            dest.writeInt(this.city);
            dest.writeInt(this.district);
        }

        /**
         * Mirrors writeToParcel field for field.
         */
        protected Address(Parcel in) {
            this.address_id = in.readLong();
            this.consignee = in.readString();
            this.mobile = in.readString();
            this.region = in.readString();
            this.address = in.readString();
            this.province = in.readInt();
            this.city = in.readInt();
            this.district = in.readInt();
        }

        /**
         * Android looks up this static CREATOR to rebuild an Address from a Parcel.
         */
        public static final Creator<Address> CREATOR = new Creator<Address>() {
            @Override
            public Address createFromParcel(Parcel source) {
                return new Address(source);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };
    }
}
