/*
 * Stand-in for Google Play services sign-in (not rebuilt here): a plain local replacement that
 * lets the backup code run, with no network and no Google account service.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a status code, an optional message and an optional pending intent; codes of zero or
 * below count as success, and a parcel carries the three in order.
 */
public final class Status implements Parcelable {
    public static final Status RESULT_SUCCESS = new Status(0);
    public static final Status RESULT_INTERNAL_ERROR = new Status(8);
    public static final Status RESULT_CANCELED = new Status(16);

    private final int statusCode;
    private final String statusMessage;
    private final PendingIntent resolution;

    public Status(int statusCode) {
        this(statusCode, null, null);
    }

    public Status(int statusCode, String statusMessage, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public PendingIntent getResolution() {
        return resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(statusMessage);
        dest.writeParcelable(resolution, flags);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt(), in.readString(),
                    in.readParcelable(PendingIntent.class.getClassLoader()));
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
