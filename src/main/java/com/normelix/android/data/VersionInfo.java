/*
 * Holds update and popup fields on top of BaseResponseData and carries them across Android
 * Parcels. writeToParcel writes the six own fields as int, two strings, int, two strings, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.normelix.android.data;

import android.os.Parcel;
import android.os.Parcelable;

// 버전정보
public class VersionInfo extends BaseResponseData implements Parcelable {

    private int updateFlag;                 // 업데이트 여부
    private String updateVersion;           // 업데이트 버전
    private String updateMessage;           // 메세지
    private int popupFlag;                  // 팝업 플래그
    private String popupImage;              // 팝업 이미지 경로
    private String popupLink;               // 팝업 링크 url

    public VersionInfo() {

    }

    /**
     * Reads by position only, so any field added or moved here must be moved the same way in
     * writeToParcel, or every later value lands in the wrong field.
     */
    public VersionInfo(Parcel in) {
        updateFlag = in.readInt();
        updateVersion = in.readString();
        updateMessage = in.readString();
        popupFlag = in.readInt();
        popupImage = in.readString();
        popupLink = in.readString();
    }

    /**
     * The Parcelable machinery uses this static CREATOR to rebuild single instances and arrays;
     * newArray only allocates, so every slot starts null.
     */
    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(in);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only this class's six fields are written; result and dataSaveTime from BaseResponseData are
     * not, so an unparcelled copy has them as null and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(updateFlag);
        dest.writeString(updateVersion);
        dest.writeString(updateMessage);
        dest.writeInt(popupFlag);
        dest.writeString(popupImage);
        dest.writeString(popupLink);
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public int getPopupFlag() {
        return popupFlag;
    }

    public void setPopupFlag(int popupFlag) {
        this.popupFlag = popupFlag;
    }

    public String getPopupImage() {
        return popupImage;
    }

    public void setPopupImage(String popupImage) {
        this.popupImage = popupImage;
    }

    public String getPopupLink() {
        return popupLink;
    }

    public void setPopupLink(String popupLink) {
        this.popupLink = popupLink;
    }

    /**
     * Lists the six own fields for logging; the inherited result and dataSaveTime are left out.
     */
    @Override
    public String toString() {
        return "VersionInfo{" +
                "updateFlag=" + updateFlag +
                ", updateVersion='" + updateVersion + '\'' +
                ", updateMessage='" + updateMessage + '\'' +
                ", popupFlag=" + popupFlag +
                ", popupImage='" + popupImage + '\'' +
                ", popupLink='" + popupLink + '\'' +
                '}';
    }
}
