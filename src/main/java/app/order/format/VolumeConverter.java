/*
 * Converts a volume by multiplying it by a factor chosen from the current measurement system.
 */
package app.order.format;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Converter for units of volume.
 */
public class VolumeConverter extends MeasureConverter<Double, Double> {

    /**
     * SI_US_GAL shares the US factor and IMPERIAL has its own: 10.0 becomes 2.64172 for US and
     * 2.19969 for IMPERIAL.
     */
    private static final Map<MeasurementSystem, Double> FACTORS = new HashMap<MeasurementSystem, Double>() {{
        put(MeasurementSystem.SI, 1.0);
        put(MeasurementSystem.US, 0.264172);
        put(MeasurementSystem.SI_US_GAL, 0.264172);
        put(MeasurementSystem.IMPERIAL, 0.219969);
    }};

    public VolumeConverter(Context context) {
        super(context);
    }

    @Override
    public Double convert(Double volume) {
        // A null volume throws when it is unboxed.
        return volume * FACTORS.get(getSystem());
    }
}
