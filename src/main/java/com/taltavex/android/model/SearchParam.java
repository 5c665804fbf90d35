package com.taltavex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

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

    /**
     * Adds one choice for each object of the array, read under the given keys. A missing array is
     * skipped, leaving the list as it is.
     */
    public static void addAll(JSONArray jsonArray, String idKey, String nameKey, List<SearchParam> list) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                list.add(new SearchParam(object.optString(idKey), object.optString(nameKey)));
            }
        }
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
