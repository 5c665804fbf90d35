package com.taltavex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One nearby utility, decoded by Gson from an entry of searcheddata.values. The distance is the
 * server's text in km, such as "2.46". Gson skips meta, which the caller sets from the entry's
 * meta_data object.
 */
public class Utility implements Parcelable {

    String name;
    String distance;
    transient JSONObject meta;

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public void setMeta(JSONObject meta) {
        this.meta = meta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match Utility(Parcel). The meta object travels as its JSON text.
        dest.writeString(this.name);
        dest.writeString(this.distance);
        dest.writeString(this.meta == null ? null : this.meta.toString());
    }

    public Utility() {
    }

    protected Utility(Parcel in) {
        this.name = in.readString();
        this.distance = in.readString();
        String metaString = in.readString();
        if (metaString != null) {
            try {
                this.meta = new JSONObject(metaString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static final Parcelable.Creator<Utility> CREATOR = new Parcelable.Creator<Utility>() {
        @Override
        public Utility createFromParcel(Parcel source) {
            return new Utility(source);
        }

        @Override
        public Utility[] newArray(int size) {
            return new Utility[size];
        }
    };
}
