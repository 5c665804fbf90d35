/*
 * A notice record whose fields Gson fills from the JSON keys named in its annotations. Every field
 * is a string, including the two IDs. It is Parcelable, and writeToParcel and the Parcel
 * constructor must use the same seven-field order.
 */
package com.taltavex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Notice implements Parcelable {

    @SerializedName("department_ID")
    String deptId;

    @SerializedName("department")
    String dept;

    @SerializedName("notice_ID")
    String noticeId;

    @SerializedName("notice_title")
    String title;

    @SerializedName("notice_content")
    String content;

    @SerializedName("notice_banner_image")
    String bannerImage;

    @SerializedName("downloadable_link")
    String downloadLink;

    /**
     * Creates an instance with every field null until it is filled in.
     */
    public Notice() {
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDept() {
        return dept;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    @Override
    public String toString() {
        // The two IDs are printed without quotes and the other fields are printed with them.
        return "Notice{" +
                "deptId=" + deptId +
                ", dept='" + dept + '\'' +
                ", noticeId=" + noticeId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", bannerImage='" + bannerImage + '\'' +
                ", downloadLink='" + downloadLink + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(this.deptId);
        dest.writeString(this.dept);
        dest.writeString(this.noticeId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.bannerImage);
        dest.writeString(this.downloadLink);
    }

    /**
     * Reads the seven strings in the same order that writeToParcel writes them.
     */
    protected Notice(Parcel in) {
        this.deptId = in.readString();
        this.dept = in.readString();
        this.noticeId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.bannerImage = in.readString();
        this.downloadLink = in.readString();
    }

    public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel source) {
            return new Notice(source);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };
}
