package com.taltavex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a search filter (category, department, financial year, jurisdiction): the id sent
 * to the server and the name shown to the user.
 */
public class SearchParam implements Parcelable {

    String id;
    String name;

    public SearchParam(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match SearchParam(Parcel).
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected SearchParam(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<SearchParam> CREATOR = new Parcelable.Creator<SearchParam>() {
        @Override
        public SearchParam createFromParcel(Parcel source) {
            return new SearchParam(source);
        }

        @Override
        public SearchParam[] newArray(int size) {
            return new SearchParam[size];
        }
    };
}
