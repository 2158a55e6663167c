/*
 * Describes one photo: its file id, folder, location string, taken time and a checked flag. It is
 * Parcelable so it can sit inside PhotoFolderItem lists. m_lTakenDateTime is the value
 * PhotoFolderItem compares to find a folder's latest photo.
 */
package com.zenladex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfoItem implements Parcelable
{
    public long m_lFileId;
    public String m_strFolderId;
    public String m_strFolderName;
    public String m_strUrl;
    public long m_lTakenDateTime;
    public Boolean m_bChecked;

    public PhotoInfoItem()
    {
        m_lFileId = 0;
        m_strFolderId = "";
        m_strFolderName = "";
        m_strUrl = "";
        m_lTakenDateTime = 0;
        m_bChecked = false;
    }

    protected PhotoInfoItem(Parcel in)
    {
        m_lFileId = in.readLong();
        m_strFolderId = in.readString();
        m_strFolderName = in.readString();
        m_strUrl = in.readString();
        m_lTakenDateTime = in.readLong();
        byte tmpM_bChecked = in.readByte();
        // The checked flag is read as one byte: 0 restores null, 1 gives true, and any other value
        // gives false.
        m_bChecked = tmpM_bChecked == 0 ? null : tmpM_bChecked == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(m_lFileId);
        dest.writeString(m_strFolderId);
        dest.writeString(m_strFolderName);
        dest.writeString(m_strUrl);
        dest.writeLong(m_lTakenDateTime);
        // Writes null as 0, true as 1 and false as 2, the reverse of the read in the Parcel
        // constructor.
        dest.writeByte((byte) (m_bChecked == null ? 0 : m_bChecked ? 1 : 2));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<PhotoInfoItem> CREATOR = new Creator<PhotoInfoItem>()
    {
        @Override
        public PhotoInfoItem createFromParcel(Parcel in)
        {
            return new PhotoInfoItem(in);
        }

        @Override
        public PhotoInfoItem[] newArray(int size)
        {
            return new PhotoInfoItem[size];
        }
    };
}
