/*
 * Carries one progress report for a project (physical progress, payment totals, reporting date,
 * financial year, progress stage name and its banner image) as Gson parses it from JSON through
 * the @SerializedName keys. All ten values are Strings that the getters return unchanged, with no
 * parsing or defaults, so keys absent from the JSON come back as null. As a Parcelable,
 * writeToParcel and the Parcel constructor, reached through CREATOR, must list the fields in the
 * same order.
 */
package com.taltavex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProjectProgress implements Parcelable {

    @SerializedName("project_id")
    String projectId;

    /**
     * Progress and payment figures stay as text, so any arithmetic on them has to parse the string
     * where it is used.
     */
    @SerializedName("physical_progress")
    String physicalProgress;

    @SerializedName("total_payment_release_till_date")
    String totalPaymentReleased;

    @SerializedName("last_payment_release_date")
    String lastPaymentRelease;

    @SerializedName("reporting_date")
    String reportingDate;

    @SerializedName("financial_year_ID")
    String financialYearId;

    @SerializedName("financial_year")
    String financialYear;

    @SerializedName("project_progress_ID")
    String projectProgressId;

    @SerializedName("project_progress_name")
    String projectProgressName;

    @SerializedName("project_progress_banner_image")
    String projectProgressBannerImage;

    /**
     * Gson creates instances through this empty constructor; fields stay null until
     * deserialization fills them.
     */
    public ProjectProgress() {
    }

    public String getProjectId() {
        return projectId;
    }

    public String getPhysicalProgress() {
        return physicalProgress;
    }

    public String getTotalPaymentReleased() {
        return totalPaymentReleased;
    }

    public String getLastPaymentRelease() {
        return lastPaymentRelease;
    }

    public String getReportingDate() {
        return reportingDate;
    }

    public String getFinancialYearId() {
        return financialYearId;
    }

    public String getFinancialYear() {
        return financialYear;
    }

    public String getProjectProgressId() {
        return projectProgressId;
    }

    public String getProjectProgressName() {
        return projectProgressName;
    }

    public String getProjectProgressBannerImage() {
        return projectProgressBannerImage;
    }

    @Override
    public String toString() {
        // Null fields print as the word null; id fields appear without quotes and text fields
        // inside them.
        return "ProjectProgress{" +
                "projectId=" + projectId +
                ", physicalProgress='" + physicalProgress + '\'' +
                ", totalPaymentReleased='" + totalPaymentReleased + '\'' +
                ", lastPaymentRelease='" + lastPaymentRelease + '\'' +
                ", reportingDate='" + reportingDate + '\'' +
                ", financialYearId=" + financialYearId +
                ", financialYear='" + financialYear + '\'' +
                ", projectProgressId=" + projectProgressId +
                ", projectProgressName='" + projectProgressName + '\'' +
                ", projectProgressBannerImage='" + projectProgressBannerImage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten strings are written in declaration order, nulls included, and the Parcel constructor
        // reads them back in that same sequence.
        dest.writeString(this.projectId);
        dest.writeString(this.physicalProgress);
        dest.writeString(this.totalPaymentReleased);
        dest.writeString(this.lastPaymentRelease);
        dest.writeString(this.reportingDate);
        dest.writeString(this.financialYearId);
        dest.writeString(this.financialYear);
        dest.writeString(this.projectProgressId);
        dest.writeString(this.projectProgressName);
        dest.writeString(this.projectProgressBannerImage);
    }

    protected ProjectProgress(Parcel in) {
        // The read order must mirror writeToParcel exactly, or each value after the first
        // difference lands in the wrong field.
        this.projectId = in.readString();
        this.physicalProgress = in.readString();
        this.totalPaymentReleased = in.readString();
        this.lastPaymentRelease = in.readString();
        this.reportingDate = in.readString();
        this.financialYearId = in.readString();
        this.financialYear = in.readString();
        this.projectProgressId = in.readString();
        this.projectProgressName = in.readString();
        this.projectProgressBannerImage = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ProjectProgress> CREATOR = new Parcelable.Creator<ProjectProgress>() {
        @Override
        public ProjectProgress createFromParcel(Parcel source) {
            return new ProjectProgress(source);
        }

        @Override
        public ProjectProgress[] newArray(int size) {
            // The new array has the requested size with every slot null until filled.
            return new ProjectProgress[size];
        }
    };
}
