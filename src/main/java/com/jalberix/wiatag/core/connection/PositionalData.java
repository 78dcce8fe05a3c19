/*
 * Immutable set of switches that decide which optional blocks go into a packet, plus a status
 * param pair, a mock location value and a ready flag, made Parcelable so it can be passed through
 * a Parcel. writeToParcel and the Parcel constructor must agree on a fixed layout: seven booleans,
 * then two strings, then one int.
 */
package com.jalberix.wiatag.core.connection;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

public class PositionalData implements Parcelable {
    public final boolean lbsEnabled,  providerEnabled, accuracyEnabled, batteryEnabled;
    /**
     * -1 when no value was supplied; see the constructor.
     */
    public final int mockLocation;
    public final Pair<String, String> params;
    public final boolean statusesEnabled;
    public final boolean mockLocationEnabled;

    /**
     * Only the Parcel constructor assigns this; an instance built with the public constructor
     * reports false.
     */
    private boolean ready;

    public PositionalData(boolean lbsEnabled, boolean providerEnabled, boolean accuracyEnabled, boolean batteryEnabled, Pair<String, String> params, Integer mockLocation, boolean statusesEnabled, boolean mockLocationEnabled) {
        this.lbsEnabled = lbsEnabled;
        this.providerEnabled = providerEnabled;
        this.accuracyEnabled = accuracyEnabled;
        this.batteryEnabled = batteryEnabled;
        this.params = params;
        this.statusesEnabled = statusesEnabled;
        this.mockLocationEnabled = mockLocationEnabled;
        // A null Integer maps to the sentinel -1.
        if (mockLocation == null) this.mockLocation = -1;
        else this.mockLocation = mockLocation;
    }

    public boolean getReady() {
        return ready;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the index order the Parcel constructor reads back, 0 through 6; adding a
        // flag means changing both sides and the array size.
        dest.writeBooleanArray(new boolean[]{
                lbsEnabled,
                providerEnabled,
                accuracyEnabled,
                batteryEnabled,
                statusesEnabled,
                mockLocationEnabled,
                ready
        });
        // A null pair is written as two null strings, so the reading side always finds a
        // two-element array.
        if (params != null) dest.writeStringArray(new String[] {params.first, params.second});
        else dest.writeStringArray(new String[] {null, null});
        // Stored shifted by one, so the -1 sentinel is written as 0; the reader subtracts one
        // again.
        dest.writeInt(mockLocation + 1);
    }

    PositionalData(Parcel source) {
        // These sizes must equal the lengths written: 7 flags and 2 strings.
        boolean[] flags = new boolean[7];
        String[] strings = new String[2];
        source.readBooleanArray(flags);
        source.readStringArray(strings);
        lbsEnabled = flags[0];
        providerEnabled = flags[1];
        accuracyEnabled = flags[2];
        batteryEnabled = flags[3];
        statusesEnabled = flags[4];
        mockLocationEnabled = flags[5];
        ready = flags[6];
        mockLocation = source.readInt() - 1;
        // A pair with either element null comes back as a null pair, not as a pair holding null.
        if (strings[0] != null && strings[1] != null) params = new Pair<>(strings[0], strings[1]);
        else params = null;
    }

    public static final Parcelable.Creator<PositionalData> CREATOR = new Parcelable.Creator<PositionalData>() {
        @Override
        public PositionalData createFromParcel(Parcel parcel) {
            return new PositionalData(parcel);
        }

        @Override
        public PositionalData[] newArray(int i) {
            return new PositionalData[i];
        }
    };
}
