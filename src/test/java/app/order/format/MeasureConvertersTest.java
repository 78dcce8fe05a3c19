/*
 * Tests the measurement converters and unit labels for each measurement system code stored in
 * app_settings, then the name mappers the settings screens use. useSystem writes the code, and
 * each converter is built after that write, so it reads the new code. Unknown codes fall back to
 * SI.
 */
package app.order.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.jalberix.ordermanagement.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import a6.StringIds;

/** The measurement systems' factors and labels, and the settings screens' name converters. */
@RunWith(RobolectricTestRunner.class)
public class MeasureConvertersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServers.resetApp();
    }

    private void useSystem(int code) {
        // commit writes synchronously, so the code is stored before the next converter is built.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putInt("measurement_system", code).commit();
    }

    private String label(UnitResourceMapper.MetricType type) {
        return context.getString(new UnitResourceMapper(context).convert(type));
    }

    private String labels() {
        return label(UnitResourceMapper.MetricType.LENGH) + " " + label(UnitResourceMapper.MetricType.WEIGHT)
                + " " + label(UnitResourceMapper.MetricType.VOLUME);
    }

    @Test
    public void eachSystemConvertsWithItsOwnFactorsAndLabels() {
        useSystem(0);
        assertEquals(10.0, new LengthConverter(context).convert(10.0), 1e-9);
        assertEquals(5.0, new WeightConverter(context).convert(5.0), 1e-9);
        assertEquals(10.0, new VolumeConverter(context).convert(10.0), 1e-9);
        assertEquals("km kg l", labels());

        useSystem(1);
        // Code 1 factors: 10 km give 6.21371 mi, 5 kg give 11.0231 lb and 10 l give 2.64172 gal.
        assertEquals(6.21371, new LengthConverter(context).convert(10.0), 1e-9);
        assertEquals(11.0231, new WeightConverter(context).convert(5.0), 1e-9);
        assertEquals(2.64172, new VolumeConverter(context).convert(10.0), 1e-9);
        assertEquals("mi lb gal", labels());

        // Imperial gallons are larger than US ones.
        useSystem(2);
        // 10 l give 2.19969 here, against 2.64172 under code 1.
        assertEquals(2.19969, new VolumeConverter(context).convert(10.0), 1e-9);

        // SI with US gallons: only the volume is American.
        useSystem(3);
        assertEquals(10.0, new LengthConverter(context).convert(10.0), 1e-9);
        assertEquals(2.64172, new VolumeConverter(context).convert(10.0), 1e-9);
        assertEquals("km kg gal", labels());

        useSystem(7);
        // Code 7 is no known system, and the converter reports SI.
        assertEquals(MeasureConverter.MeasurementSystem.SI, new LengthConverter(context).getSystem());
    }

    @Test
    public void settingsConvertersNameTheirKeysAndRefuseOthers() {
        // ImageQualityMapper and RingtoneNameMapper return string resource ids, while
        // MapLayerNames returns the text itself.
        assertEquals(StringIds.image_quality_original, (int) new ImageQualityMapper().convert(0));
        assertEquals(StringIds.image_quality_low, (int) new ImageQualityMapper().convert(3));
        assertEquals(context.getString(StringIds.default_map_layer), new MapLayerNames(context).convert(0));
        assertEquals("OpenStreetMap", new MapLayerNames(context).convert(12));
        // Key 4 resolves even with a null context, because its name needs no resources.
        assertEquals("Google Hybrid", new MapLayerNames(null).convert(4));
        // The empty key is the default ringtone.
        assertEquals(StringIds.ringtone_default, (int) new RingtoneNameMapper().convert(""));
        assertEquals(StringIds.ringtone_chime, (int) new RingtoneNameMapper().convert("chime"));

        assertThrows(IllegalArgumentException.class, () -> new ImageQualityMapper().convert(4));
        // Known layer keys are not contiguous: 4 and 12 pass, while 5 is refused.
        assertThrows(IllegalArgumentException.class, () -> new MapLayerNames(context).convert(5));
        // Ringtone keys are case-sensitive: chime passes, Chime does not.
        assertThrows(IllegalArgumentException.class, () -> new RingtoneNameMapper().convert("Chime"));
    }
}
