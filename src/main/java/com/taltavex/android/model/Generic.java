/*
 * A general-purpose display item that carries several text fields, icon strings, flags, a title
 * resource ID, a border setting and an arbitrary attached object. It is Parcelable, so it can pass
 * between Android components. writeToParcel and the Parcel constructor must read and write the
 * same fields in the same order. The attached object is not parceled, so a copy rebuilt from a
 * Parcel has a null object.
 */
package com.taltavex.android.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class Generic implements Parcelable {

    String title;
    String subtitle;
    String desc;
    String desc2;
    String status;
    String status2;
    String jsonObject;
    String icon1;
    String icon2;
    String textIcon;
    boolean isVerfied;
    boolean isOffline;
    int titleResid;
    boolean borderIcon1;
    /**
     * Red is the border colour until setBorderIcon1Color changes it; a copy rebuilt from a Parcel
     * takes the value that was written.
     */
    int borderIcon1Color = Color.RED;

    /**
     * This field is left out of writeToParcel and toString.
     */
    Object object;

    public Generic(String title) {
        this.title = title;
    }

    public Generic(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public Generic(String title, String subtitle, int titleResid) {
        this.title = title;
        this.subtitle = subtitle;
        this.titleResid = titleResid;
    }

    public Generic(String title, String subtitle, String desc, String status) {
        this.title = title;
        this.subtitle = subtitle;
        this.desc = desc;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getIcon1() {
        return icon1;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public String getTextIcon() {
        return textIcon;
    }

    public void setTextIcon(String textIcon) {
        this.textIcon = textIcon;
    }

    public boolean isVerfied() {
        return isVerfied;
    }

    public void setVerfied(boolean verfied) {
        isVerfied = verfied;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getDesc2() {
        // Unlike the other getters, this one turns null into an empty string.
        return desc2 == null ? "" : desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public String getStatus2() {
        return status2;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public int getTitleResid() {
        return titleResid;
    }

    public void setTitleResid(int titleResid) {
        this.titleResid = titleResid;
    }

    public boolean isBorderIcon1() {
        return borderIcon1;
    }

    public int getBorderIcon1Color() {
        return borderIcon1Color;
    }

    public void setBorderIcon1Color(int borderIcon1Color) {
        this.borderIcon1Color = borderIcon1Color;
    }

    public void setBorderIcon1(boolean borderIcon1) {
        this.borderIcon1 = borderIcon1;
    }

    @Override
    public String toString() {
        // Leaves out titleResid, the border fields and the attached object.
        return "Generic{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", desc='" + desc + '\'' +
                ", desc2='" + desc2 + '\'' +
                ", status='" + status + '\'' +
                ", status2='" + status2 + '\'' +
                ", jsonObject='" + jsonObject + '\'' +
                ", icon1='" + icon1 + '\'' +
                ", icon2='" + icon2 + '\'' +
                ", textIcon='" + textIcon + '\'' +
                ", isVerfied=" + isVerfied +
                ", isOffline=" + isOffline +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field by field. Each boolean is written
        // as byte 1 or 0 and read back as "not 0".
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.desc);
        dest.writeString(this.desc2);
        dest.writeString(this.status);
        dest.writeString(this.status2);
        dest.writeString(this.jsonObject);
        dest.writeString(this.icon1);
        dest.writeString(this.icon2);
        dest.writeString(this.textIcon);
        dest.writeByte(this.isVerfied ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOffline ? (byte) 1 : (byte) 0);
        dest.writeInt(this.titleResid);
        dest.writeByte(this.borderIcon1 ? (byte) 1 : (byte) 0);
        dest.writeInt(this.borderIcon1Color);
    }

    /**
     * Used by CREATOR to rebuild an instance from a Parcel.
     */
    protected Generic(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.desc = in.readString();
        this.desc2 = in.readString();
        this.status = in.readString();
        this.status2 = in.readString();
        this.jsonObject = in.readString();
        this.icon1 = in.readString();
        this.icon2 = in.readString();
        this.textIcon = in.readString();
        this.isVerfied = in.readByte() != 0;
        this.isOffline = in.readByte() != 0;
        this.titleResid = in.readInt();
        this.borderIcon1 = in.readByte() != 0;
        this.borderIcon1Color = in.readInt();
    }

    /**
     * The platform looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Generic> CREATOR = new Parcelable.Creator<Generic>() {
        @Override
        public Generic createFromParcel(Parcel source) {
            return new Generic(source);
        }

        @Override
        public Generic[] newArray(int size) {
            return new Generic[size];
        }
    };
}
