/*
 * Serializable pair of a mode id and a label, whose equality and hash code depend on both values.
 */
package com.jalberix.wiatag.core.model;

import java.io.Serializable;

public class UserModeEntity implements Serializable {

    private long modeId;
    private String label;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserModeEntity that = (UserModeEntity) o;

        if (modeId != that.modeId) return false;
        return label.equals(that.label);

    }

    @Override
    public int hashCode() {
        int result = label.hashCode();
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, then mixes it with
        // the label hash.
        result = 31 * result + (int) (modeId ^ (modeId >>> 32));
        return result;
    }
}
