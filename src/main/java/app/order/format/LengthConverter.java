package app.order.format;

import android.content.Context;

/**
 * Converter for units of length.
 */
public class LengthConverter extends MeasureConverter<Double, Double> {

    public LengthConverter(Context context) {
        super(context);
    }

    @Override
    public Double convert(Double length) {
        MeasurementSystem system = getSystem();
        // US and IMPERIAL scale by the factor, e.g. 10.0 gives 6.21371. SI and SI_US_GAL return
        // the value unchanged.
        switch (system) {
            case US:
            case IMPERIAL:
                return length * 0.621371D;
            case SI_US_GAL:
            case SI:
            default:
                return length;
        }
    }
}
