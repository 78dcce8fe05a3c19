/*
 * Holds one recorded position sample and passes it between Android components as a Parcelable. A
 * sample carries its time, battery level, flag bits, an optional encoded cell block, two parameter
 * strings, a file and a mock location value. The first constructor builds a new sample: it turns
 * the cell block into bytes, and it turns the pair and beacon inputs into parameter strings
 * through WiatagExternalUtils.ParamsBuilder. The second constructor sets every field exactly as
 * given. writeToParcel and the private Parcel constructor must use the same field order, because a
 * parcel stores values without names.
 */
package com.jalberix.wiatag.core.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.jalberix.wiatag.core.protocol.LbsBlock;
import com.jalberix.wiatag.core.util.WiatagExternalUtils;

import java.io.File;

public class LocationEntity implements Parcelable {

    /**
     * Zero until setId is called or the full constructor supplies it; getId returns it boxed as a
     * Long.
     */
    private long id;
    private Location location;
    private long timeMillis = 0;
    private int flags = 0;
    private byte[] lbsData;
    private String params;
    private int battery;
    /**
     * Rebuilt from its absolute path when read back from a parcel, so a relative path comes back
     * absolute.
     */
    private File file;
    private String pairParams;
    private int mockLocation = -1;

    /**
     * @param location position to store, can be null
     * @param block    additional data block, can be null
     */
    public LocationEntity(Location location,
                          long time,
                          int battery,
                          LbsBlock block,
                          Pair<String, String> pairParam,
                          int pairIndex,
                          int mockLocation,
                          Integer beaconId) {
        this.location = location;
        this.timeMillis = time;
        this.battery = battery;

        // Only an entity with a location gets flag 2 and the given mock location value; without
        // one, mockLocation stays -1.
        if (location != null) {
            // flag 2 marks an entity that carries a location
            addFlags(2);
            this.mockLocation = mockLocation;
        }

        if (block != null) {
            // Only the byte form of the block is stored; the LbsBlock object itself is not kept.
            this.lbsData = block.toByteArray();
        }

        if (pairParam != null) {
            // The pair goes into its own string, separate from params, keyed by the pair's first
            // element with its second element as the value.
            this.pairParams = new WiatagExternalUtils.ParamsBuilder()
                    .putString(pairParam.first, pairParam.second)
                    .build().toString();

            // A negative index is left out; for example, key "x" with index 3 adds the int entry
            // "x_index" = 3 to the same string.
            if (pairIndex >= 0) {
                // The builder starts from the string built just above, so the index entry sits
                // alongside the pair value.
                this.pairParams = new WiatagExternalUtils.ParamsBuilder(this.pairParams)
                        .putInt(pairParam.first + "_index", pairIndex)
                        .build().toString();
            }
        }

        if (beaconId != null) {
            // params has not been set earlier in this constructor, so the beacon entry is the
            // first value this constructor puts into it.
            this.params = new WiatagExternalUtils.ParamsBuilder(this.params)
                    .putInt("beacon", beaconId)
                    .build().toString();
        }
    }

    /**
     * Takes every field as given and applies no flag or mock location rule, for a record whose id
     * and values already exist.
     */
    public LocationEntity(long id,
                          Location location,
                          long timeMillis,
                          int flags,
                          byte[] lbsData,
                          String params,
                          int battery,
                          File file,
                          String pairParams,
                          int mockLocation) {

        this.id = id;
        this.location = location;
        this.timeMillis = timeMillis;
        this.flags = flags;
        this.lbsData = lbsData;
        this.params = params;
        this.battery = battery;
        this.file = file;
        this.pairParams = pairParams;
        this.mockLocation = mockLocation;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    private LocationEntity(Parcel in) {
        id = in.readLong();
        location = in.readParcelable(LocationEntity.class.getClassLoader());
        timeMillis = in.readLong();
        flags = in.readInt();

        lbsData = in.createByteArray();
        params = in.readString();
        battery = in.readInt();

        // A null path stands for a sample with no file.
        String path = in.readString();
        file = (path == null) ? null : new File(path);
        pairParams = in.readString();
        mockLocation = in.readInt();
    }

    /**
     * Bitwise OR keeps bits already set; for example, flags 2 followed by addFlags(4) gives 6.
     */
    public void addFlags(int moreFlags) {
        this.flags |= moreFlags;
    }

    /**
     * Starts the builder from the current params string, adds one int entry, and stores the
     * rebuilt text.
     */
    public void addParam(String name, int value) {
        this.params = new WiatagExternalUtils.ParamsBuilder(params).putInt(name, value).build().toString();
    }

    public int getBattery() {
        return battery;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFlags() {
        return flags;
    }

    public Long getId() {
        return id;
    }

    public File getFile() {
        return file;
    }

    public byte[] getLbsData() {
        return lbsData;
    }

    public Location getLocation() {
        return location;
    }

    public int getMockLocation() {
        return mockLocation;
    }

    public String getParams() {
        return params;
    }

    public String getPairParams() {
        return pairParams;
    }

    /**
     * True only when every bit of the mask is set: with flags 6, hasFlag(2) is true, but
     * hasFlag(3) is false because 6 & 3 is 2.
     */
    public boolean hasFlag(int flag) {
        return (this.flags & flag) == flag;
    }

    /**
     * Replaces all bits, whereas addFlags only adds bits.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags parameter of this method is the Parcel write flag and is not stored;
        // this.flags holds the entity's own bits.
        dest.writeLong(id);
        // location is written in its own Parcelable form and may be null.
        dest.writeParcelable(location, 0);
        dest.writeLong(timeMillis);
        dest.writeInt(this.flags);
        dest.writeByteArray(lbsData);
        dest.writeString(params);
        dest.writeInt(battery);
        dest.writeString((file == null) ? null : file.getAbsolutePath());
        dest.writeString(pairParams);
        dest.writeInt(mockLocation);
    }

    public static final Creator<LocationEntity> CREATOR = new Creator<LocationEntity>() {
        @Override
        public LocationEntity createFromParcel(Parcel in) {
            return new LocationEntity(in);
        }

        @Override
        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };
}
