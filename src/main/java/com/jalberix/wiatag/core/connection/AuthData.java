/*
 * Parcelable holder for the server connection settings: host, port, login, password, roaming
 * permission, secure-connection choice and protocol version. All fields are final and are set only
 * through the constructors. writeToParcel and the Parcel constructor must read and write the
 * fields in the same order: strings and ints first, then both booleans packed into one array.
 */
package com.jalberix.wiatag.core.connection;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthData implements Parcelable {
    public final String host;
    public final int port;
    public final String login;
    public final String password;
    public final boolean allowRoaming;
    public final boolean useSecureConnection;
    public final int protocolVersion;

    public AuthData(String host, int port, String login, String password,
                    boolean allowRoaming, boolean useSecureConnection,
                    int protocolVersion) {
        this.host = host;
        this.port = port;
        this.login = login;
        this.password = password;
        this.allowRoaming = allowRoaming;
        this.useSecureConnection = useSecureConnection;
        this.protocolVersion = protocolVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeString(login);
        dest.writeString(password);
        // protocolVersion is written before the booleans even though it is declared after them;
        // the reader follows this written order.
        dest.writeInt(protocolVersion);
        dest.writeBooleanArray(new boolean[]{allowRoaming, useSecureConnection});
    }

    public static final Creator<AuthData> CREATOR = new Creator<AuthData>() {
        @Override
        public AuthData createFromParcel(Parcel in) {
            return new AuthData(in);
        }

        @Override
        public AuthData[] newArray(int size) {
            return new AuthData[size];
        }
    };

    AuthData(Parcel in) {
        host = in.readString();
        port = in.readInt();
        login = in.readString();
        password = in.readString();
        protocolVersion = in.readInt();
        // readBooleanArray needs an array of exactly the written length, 2, or it fails.
        boolean[] arr = new boolean[2];
        in.readBooleanArray(arr);
        allowRoaming = arr[0];
        useSecureConnection = arr[1];
    }
}
