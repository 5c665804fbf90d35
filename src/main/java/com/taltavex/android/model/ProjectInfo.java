/*
 * Describes one project's details, such as location, department, scheme, sector, financial year,
 * cost, dates, contractor, status and grievance counts, as Gson parses them from JSON through the
 * @SerializedName keys. Every value arrives and is stored as a String. Only the coordinate getters
 * convert, parsing text to double with 0.0 as the fallback, and getVerified substitutes "0" for a
 * missing value. Instances move between Android components as a Parcelable, where writeToParcel
 * and the Parcel constructor handle the same 24 fields in the same order.
 */
package com.taltavex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProjectInfo implements Parcelable {

    /**
     * Coordinates are kept as the raw JSON text; getLatitude and getLongitude convert them on
     * every call rather than caching a number.
     */
    @SerializedName("latitude")
    String latitude;

    @SerializedName("longitude")
    String longitude;

    @SerializedName("department_ID")
    String deptId;

    @SerializedName("department")
    String department;

    @SerializedName("scheme_ID")
    String schemeId;

    @SerializedName("scheme")
    String scheme;

    @SerializedName("sector_ID")
    String sectorId;

    @SerializedName("sector")
    String sector;

    @SerializedName("financial_year_ID")
    String financialYearId;

    @SerializedName("financial_year")
    String financialYear;

    /**
     * This field keeps the JSON key's spelling, and its getter is getEstimated_value.
     */
    @SerializedName("estimated_value")
    String estimated_value;

    @SerializedName("project_cost")
    String projectCost;

    @SerializedName("date_of_agreement")
    String agreementDate;

    @SerializedName("date_of_completion")
    String completionDate;

    @SerializedName("name_of_contractor")
    String contractorName;

    @SerializedName("address_of_contractor")
    String contractorAddress;

    @SerializedName("mobile_number_of_contractor")
    String contractorMobile;

    @SerializedName("remarks")
    String remarks;

    @SerializedName("status")
    String status;

    @SerializedName("grievance_registered")
    String grievanceRegistered;

    @SerializedName("grievance_disposed")
    String grievanceDisposed;

    @SerializedName("start_time")
    String startTime;

    @SerializedName("revised_date_of_completion")
    String RevisedCompletionDate;

    /**
     * Stays null when the JSON has no verified key; getVerified reports that case as "0".
     */
    @SerializedName("verified")
    String verified;

    /**
     * Gson builds instances through this empty constructor; fields stay null until filled.
     */
    public ProjectInfo() {
    }

    public double getLatitude() {
        // Null, empty and the text "null" in any case skip parsing and give 0.0. Text that is not
        // a number, such as "12,5", throws NumberFormatException, which is printed and also yields
        // 0.0, while "23.81" returns 23.81. A result of 0.0 can therefore mean a missing value as
        // well as a real zero coordinate.
        double dLatitude = 0;
        if (latitude != null && !latitude.isEmpty() && !latitude.equalsIgnoreCase("null")) {
            try {
                dLatitude = Double.parseDouble(latitude);
            }
            catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return dLatitude;
    }

    public double getLongitude() {
        // Same rules as getLatitude: missing, empty or "null" text gives 0.0, and unparseable text
        // is printed and gives 0.0.
        double dLongitude = 0;
        if (longitude != null && !longitude.isEmpty() && !longitude.equalsIgnoreCase("null")) {
            try {
                dLongitude = Double.parseDouble(longitude);
            }
            catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return dLongitude;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDepartment() {
        return department;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public String getScheme() {
        return scheme;
    }

    public String getSectorId() {
        return sectorId;
    }

    public String getSector() {
        return sector;
    }

    public String getFinancialYearId() {
        return financialYearId;
    }

    public String getFinancialYear() {
        return financialYear;
    }

    public String getEstimated_value() {
        return estimated_value;
    }

    public String getProjectCost() {
        return projectCost;
    }

    public String getAgreementDate() {
        return agreementDate;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public String getContractorName() {
        return contractorName;
    }

    public String getContractorAddress() {
        return contractorAddress;
    }

    public String getContractorMobile() {
        return contractorMobile;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStatus() {
        return status;
    }

    public String getGrievanceRegistered() {
        return grievanceRegistered;
    }

    public String getGrievanceDisposed() {
        return grievanceDisposed;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getRevisedCompletionDate() {
        return RevisedCompletionDate;
    }

    public String getVerified() {
        // A null value reads as "0", so this getter never returns null; any other string,
        // including an empty one, is returned as is.
        return verified == null ? "0" : verified;
    }

    @Override
    public String toString() {
        // Shows the raw coordinate strings rather than the parsed doubles, so a coordinate that
        // fails to parse still appears here as received.
        return "ProjectInfo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", deptId=" + deptId +
                ", department='" + department + '\'' +
                ", schemeId=" + schemeId +
                ", scheme='" + scheme + '\'' +
                ", sectorId=" + sectorId +
                ", sector='" + sector + '\'' +
                ", financialYearId=" + financialYearId +
                ", financialYear='" + financialYear + '\'' +
                ", estimated_value='" + estimated_value + '\'' +
                ", projectCost='" + projectCost + '\'' +
                ", agreementDate='" + agreementDate + '\'' +
                ", completionDate='" + completionDate + '\'' +
                ", contractorName='" + contractorName + '\'' +
                ", contractorAddress='" + contractorAddress + '\'' +
                ", contractorMobile='" + contractorMobile + '\'' +
                ", remarks='" + remarks + '\'' +
                ", status='" + status + '\'' +
                ", grievanceRegistered='" + grievanceRegistered + '\'' +
                ", grievanceDisposed='" + grievanceDisposed + '\'' +
                ", startTime='" + startTime + '\'' +
                ", RevisedCompletionDate='" + RevisedCompletionDate + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 24 strings in declaration order, with verified last. verified is written raw, so
        // a null stays null after the round trip and getVerified still maps it to "0".
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.deptId);
        dest.writeString(this.department);
        dest.writeString(this.schemeId);
        dest.writeString(this.scheme);
        dest.writeString(this.sectorId);
        dest.writeString(this.sector);
        dest.writeString(this.financialYearId);
        dest.writeString(this.financialYear);
        dest.writeString(this.estimated_value);
        dest.writeString(this.projectCost);
        dest.writeString(this.agreementDate);
        dest.writeString(this.completionDate);
        dest.writeString(this.contractorName);
        dest.writeString(this.contractorAddress);
        dest.writeString(this.contractorMobile);
        dest.writeString(this.remarks);
        dest.writeString(this.status);
        dest.writeString(this.grievanceRegistered);
        dest.writeString(this.grievanceDisposed);
        dest.writeString(this.startTime);
        dest.writeString(this.RevisedCompletionDate);
        dest.writeString(this.verified);
    }

    protected ProjectInfo(Parcel in) {
        // Reads the 24 strings in the order writeToParcel wrote them; adding a field to only one
        // of the two methods would shift every later value into the wrong field.
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.deptId = in.readString();
        this.department = in.readString();
        this.schemeId = in.readString();
        this.scheme = in.readString();
        this.sectorId = in.readString();
        this.sector = in.readString();
        this.financialYearId = in.readString();
        this.financialYear = in.readString();
        this.estimated_value = in.readString();
        this.projectCost = in.readString();
        this.agreementDate = in.readString();
        this.completionDate = in.readString();
        this.contractorName = in.readString();
        this.contractorAddress = in.readString();
        this.contractorMobile = in.readString();
        this.remarks = in.readString();
        this.status = in.readString();
        this.grievanceRegistered = in.readString();
        this.grievanceDisposed = in.readString();
        this.startTime = in.readString();
        this.RevisedCompletionDate = in.readString();
        this.verified = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when rebuilding instances or arrays from a Parcel.
     */
    public static final Parcelable.Creator<ProjectInfo> CREATOR = new Parcelable.Creator<ProjectInfo>() {
        @Override
        public ProjectInfo createFromParcel(Parcel source) {
            return new ProjectInfo(source);
        }

        @Override
        public ProjectInfo[] newArray(int size) {
            return new ProjectInfo[size];
        }
    };
}
