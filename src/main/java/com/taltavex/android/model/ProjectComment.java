/*
 * Holds one comment posted on a project, as received in JSON and passed between Android
 * components. Gson fills the package-private String fields through the keys named in
 * @SerializedName, using the empty constructor, and the getters return the values unchanged.
 * writeToParcel and the Parcel constructor, reached through CREATOR, flatten and rebuild the same
 * ten fields, so both must keep one shared field order.
 */
package com.taltavex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProjectComment implements Parcelable{

    /**
     * Every field is kept as a String, ids and the date included, so nothing is parsed here and a
     * JSON key that is absent leaves its field null.
     */
    @SerializedName("comment_post_title")
    String projectName;

    @SerializedName("comment_post_ID")
    String projectId;

    @SerializedName("comment_ID")
    String commentId;

    @SerializedName("commenter_name")
    String commentName;

    @SerializedName("commenter_address")
    String commentAddress;

    @SerializedName("commenter_mobilenumber")
    String userMobile;

    @SerializedName("commenter_email")
    String userEmail;

    @SerializedName("commenter_comment")
    String userComment;

    @SerializedName("comment_date")
    String commentDate;

    @SerializedName("comment_image")
    String image;

    /**
     * Gson creates instances through this empty constructor, and fields stay null until
     * deserialization sets them.
     */
    public ProjectComment() {
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentName() {
        return commentName;
    }

    public String getCommentAddress() {
        return commentAddress;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserComment() {
        return userComment;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        // Null fields print as the word null; ids are shown without quotes, text fields with them.
        return "ProjectComment{" +
                "projectName='" + projectName + '\'' +
                ", projectId=" + projectId +
                ", commentId=" + commentId +
                ", commentName='" + commentName + '\'' +
                ", commentAddress='" + commentAddress + '\'' +
                ", userMobile='" + userMobile + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", userComment='" + userComment + '\'' +
                ", commentDate='" + commentDate + '\'' +
                ", image='" + image + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order, so a new field must be added at the same position in both places; null strings
        // survive the round trip as null.
        dest.writeString(this.projectName);
        dest.writeString(this.projectId);
        dest.writeString(this.commentId);
        dest.writeString(this.commentName);
        dest.writeString(this.commentAddress);
        dest.writeString(this.userMobile);
        dest.writeString(this.userEmail);
        dest.writeString(this.userComment);
        dest.writeString(this.commentDate);
        dest.writeString(this.image);
    }

    protected ProjectComment(Parcel in) {
        // Must read in exactly the order writeToParcel wrote; a mismatch would, for example, put
        // the project id into projectName.
        this.projectName = in.readString();
        this.projectId = in.readString();
        this.commentId = in.readString();
        this.commentName = in.readString();
        this.commentAddress = in.readString();
        this.userMobile = in.readString();
        this.userEmail = in.readString();
        this.userComment = in.readString();
        this.commentDate = in.readString();
        this.image = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ProjectComment> CREATOR = new Parcelable.Creator<ProjectComment>() {
        @Override
        public ProjectComment createFromParcel(Parcel source) {
            return new ProjectComment(source);
        }

        @Override
        public ProjectComment[] newArray(int size) {
            // The returned array has the requested size with every slot null.
            return new ProjectComment[size];
        }
    };
}
