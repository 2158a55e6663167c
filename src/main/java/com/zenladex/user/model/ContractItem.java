/*
 * Plain holder for a name and a phone number that can pass between Android components as a
 * Parcelable. writeToParcel writes the name and then the phone number, the protected Parcel
 * constructor reads them back in the same order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.zenladex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContractItem implements Parcelable
{
    public String strName = "";
    public String strPhoneNum = "";

    public ContractItem(){}

    protected ContractItem(Parcel in)
    {
        strName = in.readString();
        strPhoneNum = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(strName);
        dest.writeString(strPhoneNum);
    }

    public static final Creator<ContractItem> CREATOR = new Creator<ContractItem>() {
        @Override
        public ContractItem createFromParcel(Parcel in) {
            return new ContractItem(in);
        }

        @Override
        public ContractItem[] newArray(int size) {
            return new ContractItem[size];
        }
    };
}
