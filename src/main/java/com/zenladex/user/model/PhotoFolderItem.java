/*
 * Groups the photos of one folder and remembers which of them was taken most recently. Callers
 * test a photo with checkPhotoFolder and on a match pass it to addNewPhoto, which appends it and
 * moves nLastPhotoIndex when its taken time is later. getLastPhoto reads through that index, while
 * getFirstPhoto uses insertion order. The whole group, including the index, is carried across a
 * Parcel.
 */
package com.zenladex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class PhotoFolderItem implements Parcelable
{
    public String strFolderId;
    public String strFolderName;

    public ArrayList<PhotoInfoItem> arrPhotos;

    /**
     * Index into arrPhotos of the photo with the latest taken time, or -1 while the folder is
     * empty.
     */
    public int nLastPhotoIndex;

    protected PhotoFolderItem(Parcel in)
    {
        // These defaults are overwritten by the values read from the Parcel just below.
        strFolderId = "";
        strFolderName = "";
        arrPhotos = new ArrayList<>();
        nLastPhotoIndex = -1;

        // The read order matches writeToParcel: id, name, typed photo list, then index.
        strFolderId = in.readString();
        strFolderName = in.readString();
        arrPhotos = in.createTypedArrayList(PhotoInfoItem.CREATOR);
        nLastPhotoIndex = in.readInt();
    }

    public static final Creator<PhotoFolderItem> CREATOR = new Creator<PhotoFolderItem>() {
        @Override
        public PhotoFolderItem createFromParcel(Parcel in) {
            return new PhotoFolderItem(in);
        }

        @Override
        public PhotoFolderItem[] newArray(int size) {
            return new PhotoFolderItem[size];
        }
    };

    public PhotoFolderItem(String strFolderId, String strFolderName)
    {
        arrPhotos = new ArrayList<>();
        nLastPhotoIndex = -1;

        this.strFolderId = strFolderId;
        this.strFolderName = strFolderName;
    }

    public Boolean checkPhotoFolder(PhotoInfoItem info)
    {
        // Both id and name must match, ignoring case, so "DCIM" and "dcim" count as the same
        // folder.
        return info.m_strFolderId.equalsIgnoreCase(strFolderId) && info.m_strFolderName.equalsIgnoreCase(strFolderName);
    }

    public void addNewPhoto(PhotoInfoItem photoInfoItem)
    {
        arrPhotos.add(photoInfoItem);

        // Example: photos taken at 100 and then 50 keep the index at 0, and a third photo taken at
        // 200 moves it to 2. Equal times keep the earlier photo, because before is strict.
        if(arrPhotos.size() > 1)
        {
            PhotoInfoItem info = arrPhotos.get(nLastPhotoIndex);
            Date lastTakenDatetime = new Date(info.m_lTakenDateTime);
            Date newTakenDatetime = new Date(photoInfoItem.m_lTakenDateTime);

            if(lastTakenDatetime.before(newTakenDatetime))
                nLastPhotoIndex = arrPhotos.size() - 1;
        }
        else
            nLastPhotoIndex = arrPhotos.size() - 1;
    }

    public PhotoInfoItem getLastPhoto()
    {
        if(nLastPhotoIndex < 0 || nLastPhotoIndex >= arrPhotos.size())
            return null;

        return arrPhotos.get(nLastPhotoIndex);
    }

    public PhotoInfoItem getFirstPhoto()
    {
        // A non-negative index means at least one photo was added; index 0 is the first photo
        // added, not the earliest one taken.
        if(nLastPhotoIndex < 0)
            return null;

        return arrPhotos.get(0);
    }

    public int getPhotoCount()
    {
        return arrPhotos.size();
    }

    public PhotoInfoItem at(int pos)
    {
        return arrPhotos.get(pos);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(strFolderId);
        dest.writeString(strFolderName);
        dest.writeTypedList(arrPhotos);
        dest.writeInt(nLastPhotoIndex);
    }
}
