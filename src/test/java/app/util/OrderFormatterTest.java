/*
 * Checks OrderFormatter's static helpers and the methods on INSTANCE: duration, distance and
 * weight text, arrival and completion times, route totals, missed marking and attachment
 * filtering. Orders come from order(), which fixes route index 1 and weight "35" and varies
 * status, vt, st and ut. setUp pins the JVM's default time zone to UTC and keeps the previous one
 * for tearDown, so clock strings come out the same on any machine. Distance and weight units
 * follow the measurement_system value stored in app_settings.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.model.OrderAttachment;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.Params;
import com.jalberix.ordermanagement.model.order.Route;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import a6.OrderStatus;

/** The formatting and list rules behind the order screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final OrderFormatter formatter = OrderFormatter.INSTANCE;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestServers.resetApp();
        // Saved so that tearDown can restore the JVM-wide default, which other tests read as well.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** An order at route index 1, due at vt, done at st, with an unload time of ut seconds. */
    private static Order order(OrderStatus status, long vt, long st, long ut) {
        Route route = new Route();
        route.setI(1);
        route.setVt(vt);
        Params params = new Params();
        params.setR(route);
        params.setUt(ut);
        params.setW("35");
        Order order = new Order();
        order.setS(status.code);
        order.setSt(st);
        order.setP(params);
        return order;
    }

    @Test
    public void durationsUseTheLargestUnitsAndDropTheRest() {
        // Negative seconds show as 0 min, 30 s as 1 min, and 659 s, just under 11 min, as 10 min;
        // exact hours and days drop their zero parts.
        assertEquals("0 min", OrderFormatter.formatDuration(context, -5));
        assertEquals("1 min", OrderFormatter.formatDuration(context, 30));
        assertEquals("10 min", OrderFormatter.formatDuration(context, 659));
        assertEquals("1 h", OrderFormatter.formatDuration(context, 3600));
        assertEquals("1 h 30 min", OrderFormatter.formatDuration(context, 5400));
        assertEquals("1 d", OrderFormatter.formatDuration(context, 86_400));
        assertEquals("1 d 1 h", OrderFormatter.formatDuration(context, 90_000));
    }

    @Test
    public void distancesAndWeightsFollowTheMeasurementSystem() {
        Order order = order(OrderStatus.ACTIVE, 0, 0, 0);
        // Below 1000 m the value stays in metres; 4200 m is shown in km with one decimal.
        assertEquals("950 m", formatter.formatDistance(context, 950.0));
        assertEquals("4.2  km", formatter.formatDistance(context, 4200.0));
        assertEquals("35.00 kg", OrderFormatter.formatWeight(context, order));

        // Setting measurement_system to 1 switches to miles and pounds: 10000 m is 6.2 mi, and 35
        // kg times 2.20462 gives 77.16 lb.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putInt("measurement_system", 1).commit();
        assertEquals("6.2  mi", formatter.formatDistance(context, 10_000.0));
        assertEquals("77.16 lb", OrderFormatter.formatWeight(context, order));
    }

    @Test
    public void timesShowOnlyWhereTheyApply() {
        Order done = order(OrderStatus.CONFIRMED_IN_TIME, 1_718_013_600, 1_718_014_200, 0);
        // vt shows as the arrival clock, and st, 600 s later, as the completion time; an ACTIVE
        // order gets an empty completion time.
        assertEquals("10:00 AM", OrderFormatter.formatArrivalTime(context, done));
        assertEquals("10:10 AM", OrderFormatter.formatTimeIfCompleted(context, done));
        assertEquals("", OrderFormatter.formatTimeIfCompleted(context, order(OrderStatus.ACTIVE, 1_718_013_600, 1_718_014_200, 0)));
        // The warehouse start (route index 0) shows no times.
        done.getP().getR().setI(0);
        // With route index 0 both times are empty, whatever the status.
        assertEquals("", OrderFormatter.formatArrivalTime(context, done));
        assertEquals("", OrderFormatter.formatTimeIfCompleted(context, done));
    }

    @Test
    public void routeTotalsAndMissedOrders() {
        Order first = order(OrderStatus.ACTIVE, 1_000, 0, 0);
        Order second = order(OrderStatus.CONFIRMED_IN_TIME, 2_000, 1_900, 0);
        Order third = order(OrderStatus.REJECTED, 3_000, 2_200, 0);
        Order last = order(OrderStatus.ACTIVE, 4_600, 0, 600);
        List<Order> route = List.of(first, second, third, last);

        // An open order before a finished one was missed; the open one at the end is still to come.
        formatter.markMissedOrders(route);
        // first is ACTIVE with finished orders after it, so it is marked; last is ACTIVE with
        // nothing finished after it, so it is not.
        assertTrue(first.isMissed());
        assertFalse(last.isMissed());
        // Returns the position of the ACTIVE order, 1 here, since second is finished.
        assertEquals(1, OrderFormatter.indexOfActive(List.of(second, first)));
        // From the first visit to the end of the last unload; the active span runs between the finished ones.
        assertEquals(4_200, formatter.getTotalDuration(route));
        // The total is 4600 + 600 - 1000 = 4200; the span is third's st minus second's, 2200 -
        // 1900 = 300.
        assertEquals(300, formatter.getActiveSpan(route));
        // With no finished order there is no span, and the result is 0.
        assertEquals(0, formatter.getActiveSpan(List.of(first, last)));
    }

    private static OrderAttachment attachment(String name) {
        OrderAttachment attachment = new OrderAttachment();
        attachment.setName(name);
        return attachment;
    }

    @Test
    public void attachmentListsHideTheAppsOwnFilesAndCountImagesForTheZoom() {
        List<OrderAttachment> list = new ArrayList<>(List.of(attachment("mwl_om_sign_1.png"), attachment("confirm_mwl_a.jpg"),
                attachment("reject_mwl_b.jpg"), attachment("door.jpg"), attachment("note_mwl_c.pdf")));
        // The sign, confirm and reject files are removed, while door.jpg and note_mwl_c.pdf stay,
        // in their order.
        formatter.removeMwlAttachments(list);
        assertEquals(2, list.size());
        assertEquals("door.jpg", list.get(0).getName());

        // The third attachment is the second image: the zoom opens at index 1.
        List<OrderAttachment> shown = List.of(attachment("a.jpg"), attachment("b.pdf"), attachment("c.png"), attachment("d.doc"));
        // Before index 2 come a.jpg and b.pdf, and only a.jpg is an image, so the count is 1.
        assertEquals(1, formatter.countVisibleBefore(shown, 2));
        // Only a.jpg and c.png yield URLs, two of the four.
        assertEquals(2, formatter.getImageAttachmentUrls(context, shown, 1001).size());
    }
}
