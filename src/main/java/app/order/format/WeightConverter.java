/*
 * Converts a weight by a fixed factor for US and IMPERIAL and returns it unchanged for SI and
 * SI_US_GAL.
 */
package app.order.format;

import android.content.Context;

/**
 * Converter for units of weight.
 */
public class WeightConverter extends MeasureConverter<Double, Double> {

    public WeightConverter(Context context) {
        super(context);
    }

    @Override
    public Double convert(Double weight) {
        MeasurementSystem system = getSystem();
        switch (system) {
            case US:
            case IMPERIAL:
                // For example, 10.0 becomes 22.0462.
                return weight * 2.20462;
            case SI:
            case SI_US_GAL:
            default:
                return weight;
        }
    }
}
