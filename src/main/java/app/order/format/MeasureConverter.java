/*
 * Base for converters that depend on the user's measurement system. The system is read once from
 * the app preferences during construction and kept for the object's lifetime. Subclasses read it
 * through getSystem.
 */
package app.order.format;

import android.content.Context;
import android.util.Log;

import com.jalberix.ordermanagement.OrderApp;

public abstract class MeasureConverter<I, O> implements Converter<I, O> {
    private MeasurementSystem system;

    public MeasureConverter(Context context) {
        try {
            system = MeasurementSystem.fromCode(OrderApp.getPreferences(context.getApplicationContext())
                    .getMeasurementSystem());
        } catch (IllegalArgumentException ex) {
            Log.e(getClass().getSimpleName(), "Wrong measurement!", ex);
            system = MeasurementSystem.SI;
        }
    }

    public MeasurementSystem getSystem() {
        return system;
    }

    public enum MeasurementSystem {
        // unit types
        SI(0),
        US(1),
        IMPERIAL(2),
        SI_US_GAL(3);

        final int code;

        MeasurementSystem(int code) {
            this.code = code;
        }

        /**
         * Linear scan over the four constants: code 2 gives IMPERIAL, code 4 throws.
         */
        static MeasurementSystem fromCode(int code) {
            for (MeasurementSystem measurement : values()) {
                if (measurement.code == code) {
                    return measurement;
                }
            }
            throw new IllegalArgumentException(String.format("There is no such measurement type. [type = %d]", code));
        }
    }
}
