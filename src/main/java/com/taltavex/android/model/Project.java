/*
 * A project record that Gson fills from annotated JSON keys, including a nested ProjectInfo under
 * "others" and arrays of progress entries and comments. When parceled, the nested objects are
 * written through their own Parcelable code, so ProjectInfo, ProjectProgress and ProjectComment
 * must stay Parcelable. writeToParcel and the Parcel constructor must keep the same order.
 */
package com.taltavex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Project implements Parcelable {

    @SerializedName("others")
    ProjectInfo projectInfo;

    @SerializedName("project_ID")
    String projectId;

    @SerializedName("project_name")
    String name;

    @SerializedName("project_banner_image")
    String bannerImage;

    @SerializedName("project_progress_array")
    ProjectProgress[] projectProgressArray;

    @SerializedName("comments_array")
    ProjectComment[] projectCommentArray;

    @SerializedName("project_category")
    String category;

    /**
     * This field has no annotation, so Gson matches it by its field name.
     */
    String jsonObject;

    public Project() {
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public ProjectProgress[] getProjectProgressArray() {
        return projectProgressArray;
    }

    public ProjectComment[] getProjectCommentArray() {
        return projectCommentArray;
    }

    public String getCategory() {
        // A null category is returned as an empty string.
        return category == null ? "" : category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public String toString() {
        // Leaves out category and jsonObject.
        return "Project{" +
                "projectInfo=" + projectInfo +
                ", projectId=" + projectId +
                ", name='" + name + '\'' +
                ", bannerImage='" + bannerImage + '\'' +
                ", projectProgressArray=" + Arrays.toString(projectProgressArray) +
                ", projectCommentArray=" + Arrays.toString(projectCommentArray) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name before the contents, and the reader resolves that
        // name with ProjectInfo's class loader.
        dest.writeParcelable(this.projectInfo, flags);
        dest.writeString(this.projectId);
        dest.writeString(this.name);
        dest.writeString(this.bannerImage);
        // writeTypedArray writes the length first, with -1 for a null array, and then each
        // element. createTypedArray reads it back and returns null for that case.
        dest.writeTypedArray(this.projectProgressArray, flags);
        dest.writeTypedArray(this.projectCommentArray, flags);
        dest.writeString(this.category);
        dest.writeString(this.jsonObject);
    }

    protected Project(Parcel in) {
        // The reads mirror writeToParcel one for one.
        this.projectInfo = in.readParcelable(ProjectInfo.class.getClassLoader());
        this.projectId = in.readString();
        this.name = in.readString();
        this.bannerImage = in.readString();
        this.projectProgressArray = in.createTypedArray(ProjectProgress.CREATOR);
        this.projectCommentArray = in.createTypedArray(ProjectComment.CREATOR);
        this.category = in.readString();
        this.jsonObject = in.readString();
    }

    public static final Parcelable.Creator<Project> CREATOR = new Parcelable.Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel source) {
            return new Project(source);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };
}
