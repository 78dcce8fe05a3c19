/*
 * Picks the string resource id for a unit label from a metric type and the measurement system read
 * by MeasureConverter. Each metric type has its own table keyed by system. convert selects the
 * table for the type, then looks up the current system in it.
 */
package app.order.format;

import a6.StringIds;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UnitResourceMapper extends MeasureConverter<UnitResourceMapper.MetricType, Integer> {

    /**
     * Every system other than SI uses the US volume label, SI_US_GAL included.
     */
    private static final Map<MeasurementSystem, Integer> VOLUME_RES = new HashMap<MeasurementSystem, Integer>() {{
        put(MeasurementSystem.SI, StringIds.unit_volume_si);
        put(MeasurementSystem.US, StringIds.unit_volume_us);
        put(MeasurementSystem.IMPERIAL, StringIds.unit_volume_us);
        put(MeasurementSystem.SI_US_GAL, StringIds.unit_volume_us);
    }};

    /**
     * SI_US_GAL keeps the SI labels for length and weight; only US and IMPERIAL switch to US
     * labels.
     */
    private static final Map<MeasurementSystem, Integer> LENGTH_RES = new HashMap<MeasurementSystem, Integer>() {{
        put(MeasurementSystem.SI, StringIds.unit_length_si);
        put(MeasurementSystem.US, StringIds.unit_length_us);
        put(MeasurementSystem.IMPERIAL, StringIds.unit_length_us);
        put(MeasurementSystem.SI_US_GAL, StringIds.unit_length_si);
    }};

    private static final Map<MeasurementSystem, Integer> WEIGHT_RES = new HashMap<MeasurementSystem, Integer>() {{
        put(MeasurementSystem.SI, StringIds.unit_weight_si);
        put(MeasurementSystem.US, StringIds.unit_weight_us);
        put(MeasurementSystem.IMPERIAL, StringIds.unit_weight_us);
        put(MeasurementSystem.SI_US_GAL, StringIds.unit_weight_si);
    }};

    public UnitResourceMapper(Context context) {
        super(context);
    }

    @Override
    public Integer convert(MetricType type) {
        Map<MeasurementSystem, Integer> mapper;
        // A null type throws NullPointerException at the switch before the default branch is
        // reached.
        switch (type) {
            case VOLUME:
                mapper = VOLUME_RES;
                break;
            case LENGH:
                mapper = LENGTH_RES;
                break;
            case WEIGHT:
                mapper = WEIGHT_RES;
                break;
            default:
                throw new IllegalArgumentException("There is no such type");
        }
        // Each table lists all four systems, so any system set by the constructor finds an entry
        // here.
        return mapper.get(getSystem());
    }

    public enum MetricType {
        VOLUME,
        LENGH,
        WEIGHT,
    }
}
