/*
 * A menu entry with a name, an icon, an endpoint, a pagination flag and a slug. Gson fills the
 * slug from the JSON key "post_type". It is Parcelable, and the write order and read order must
 * stay the same.
 */
package com.taltavex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Menu implements Parcelable {

    String name;
    String icon;
    String endpoint;
    boolean pagination;
    /**
     * The JSON key post_type fills the field named slug.
     */
    @SerializedName("post_type")
    String slug;

    /**
     * The icon stays null and pagination stays false with this constructor.
     */
    public Menu(String name, String endpoint, String slug) {
        this.name = name;
        this.endpoint = endpoint;
        this.slug = slug;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isPagination() {
        return pagination;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public String toString() {
        return "Menu{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", pagination=" + pagination +
                ", slug='" + slug + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; pagination is written as byte 1 or 0.
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.endpoint);
        dest.writeByte(this.pagination ? (byte) 1 : (byte) 0);
        dest.writeString(this.slug);
    }

    /**
     * An empty instance whose fields are all left unset.
     */
    public Menu() {
    }

    protected Menu(Parcel in) {
        this.name = in.readString();
        this.icon = in.readString();
        this.endpoint = in.readString();
        this.pagination = in.readByte() != 0;
        this.slug = in.readString();
    }

    public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel source) {
            return new Menu(source);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
