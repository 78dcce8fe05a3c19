/*
 * Stateless helpers for orders: they turn order fields into display text (dates, durations,
 * distances, units, phone labels), build map markers, attachment URLs and the JSON body of an
 * update call, and scan order lists for indices, spans and totals. The object has no fields, so
 * calls share no state and may run in any order. Most helpers read the nested p and p.r records
 * through !!, so callers must pass orders whose p is set. createMarkerOptions gets its icon from
 * createMarkerIcon, which uses hasStatusFlags to choose between a numbered status marker and an
 * unnumbered flagged one.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import a6.DrawableIds
import a6.OrderStatus
import a6.StringIds
import app.order.format.LengthConverter
import app.order.format.MeasureConverter
import app.order.format.OrderStatusHelper
import app.order.format.UnitResourceMapper
import app.order.format.VolumeConverter
import app.order.format.WeightConverter
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.model.OrderAttachment
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.ui.main.HomeActivity
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object OrderFormatter {

    @JvmStatic
    fun createMarkerOptions(context: Context?, o: Order, orderIsSelected: Boolean, isRouteActive: Boolean, markerNumber: Int, activeHighlighted: Boolean): MarkerOptions {
        // LatLng takes latitude first, so the order's y is used as latitude and x as longitude.
        val location = LatLng(o.y.toDouble(), o.x.toDouble())
        val icon = createMarkerIcon(context, o, orderIsSelected, isRouteActive, markerNumber, activeHighlighted)

        val options: MarkerOptions
        // createMarkerIcon returns null only when context is null, and then the marker keeps the
        // default map pin; a zIndex of 25 versus 1 draws the selected order above unselected ones
        // where they overlap.
        if (icon == null) {
            options = MarkerOptions()
                .position(location)
                .title("")
                .zIndex(if (orderIsSelected) 25f else 1f)
        } else {
            options = MarkerOptions()
                .position(location)
                .icon(icon)
                .title("")
                .zIndex(if (orderIsSelected) 25f else 1f)
        }
        return options
    }

    fun hasAnyPhone(order: Order): Boolean {
        // TextUtils.isEmpty treats null and "" alike, so an order with only p2 set still counts; a
        // null p throws here.
        return !TextUtils.isEmpty(order.p!!.p) || !TextUtils.isEmpty(order.p!!.p2)
    }

    fun removeMwlAttachments(attachments: MutableList<OrderAttachment>) {
        // Removing through the iterator changes the list in place without a
        // ConcurrentModificationException, so the caller must pass a mutable list.
        val iterator = attachments.iterator()
        while (iterator.hasNext()) {
            val attachment = iterator.next()
            if (attachment.name.startsWith("confirm_mwl_") || attachment.name.startsWith("reject_mwl_") || attachment.name.startsWith("mwl_")) {
                iterator.remove()
            }
        }
    }

    @JvmStatic
    fun buildAttachmentUrl(context: Context?, orderId: Long, filePath: String?): String {
        var attachmentUrl = ""
        try {
            // A null context throws NullPointerException, which neither catch handles; the two
            // caught failures return the empty string instead of a URL.
            val preferences = OrderApp.getPreferences(context!!)
            val userId = preferences.itemId
            val sessionId = preferences.sessionId
            val params = JSONObject()
                .put("itemId", userId)
                .put("id", orderId)
                .put("path", filePath)
            // The whole JSON object of item id, order id and path is URL-encoded into one params
            // value, and the route is placed into the endpoint's format string before params and
            // sid are appended.
            val encodedParams = URLEncoder.encode(params.toString(), "UTF-8")
            attachmentUrl = String.format(OrderApp.getPreferences(context).serverEndpoint, "order/get_attachment&params=") + encodedParams + "&sid=" + sessionId
        } catch (e: JSONException) {
            return attachmentUrl
        } catch (e: UnsupportedEncodingException) {
            return attachmentUrl
        }

        return attachmentUrl
    }

    @JvmStatic
    fun indexOfActive(orders: List<Order>): Int {
        val size = orders.size
        // Returns the index of the first active order; for an empty list the range 0..-1 is empty
        // and the result is -1.
        for (i in 0..size - 1) {
            if (isActive(orders.get(i))) {
                return i
            }
        }
        return -1
    }

    fun hasBothPhones(order: Order): Boolean {
        return !TextUtils.isEmpty(order.p!!.p) && !TextUtils.isEmpty(order.p!!.p2)
    }

    // True if any of the flag bits 4, 16 or 8 is set
    @JvmStatic
    fun hasStatusFlags(order: Order): Boolean {
        var flags = order.f

        // 0x10 equals 16, so each test checks a single bit.
        return ((flags and 4L) == 4L) ||
                ((flags and 0x10L) == 16L) ||
                ((flags and 8L) == 8L)
    }

    // Shifts the position back by one for every non-image attachment placed before it
    fun countVisibleBefore(attachments: List<OrderAttachment>, currentPosition: Int): Int {
        // Example: attachments image, pdf, image, doc with currentPosition 3: only the pdf at
        // index 1 lies before position 3, so the result is 2; the doc at index 3 is not counted.
        var position = currentPosition
        val size = attachments.size
        for (i in 0..size - 1) {
            val isImage = AppUtils.isImageFile(attachments.get(i).name)
            if (!isImage && currentPosition > i) {
                position--
            }
        }

        return position
    }

    fun findOrderById(map: Map<Long, List<Order>>?, id: Long): Order? {
        // Returns the first order with a matching id across all lists in map iteration order, or
        // null for a null map or no match.
        if (map != null) {
            for (entry in map.entries) {
                for (order in entry.value) {
                    if (order.id == id) {
                        return order
                    }
                }
            }
        }
        return null
    }

    fun formatDateTime(first: Order, context: Context?): String {
        val dateFormat = DateFormat.getDateFormat(context)
        val timeFormat = DateFormat.getTimeFormat(context)
        // vt holds seconds, so it is scaled to milliseconds; the date and time follow the device
        // locale and its 12- or 24-hour setting.
        val timeInMillis = first.p!!.r.vt * 1000L
        val date = dateFormat.format(Date(timeInMillis))
        return String.format("%s %s", date, timeFormat.format(Date(timeInMillis)))
    }

    fun formatDate(first: Order, context: Context?): String {
        return DateFormat.getDateFormat(context).format(Date(1000 * first.p!!.r.vt))
    }

    fun formatTimeRange(first: Order, second: Order, context: Context?): String {
        val fmt = DateFormat.getTimeFormat(context)
        // Both ends use the same time format, taking the start from first and the end from second.
        val timeFrom = fmt.format(Date(1000 * first.p!!.r.vt))
        val timeTo = fmt.format(Date(1000 * second.p!!.r.vt))
        return String.format("%s - %s", timeFrom, timeTo)
    }

    fun isCompleted(order: Order): Boolean {
        val status = order.s
        // Confirmed (on time or overdue), rejected and transferred orders all count as completed;
        // any other status code does not.
        return status == OrderStatus.CONFIRMED_IN_TIME.code ||
                status == OrderStatus.CONFIRMED_OVERDUE.code ||
                status == OrderStatus.REJECTED.code ||
                status == OrderStatus.TRANSFERRED.code
    }

    @JvmStatic
    fun formatDuration(context: Context, s: Long): String {
        // s is in seconds. Zero or less shows 0 minutes and any positive value under a minute
        // rounds up to 1. Example: 5400 gives 1 hour and 90 - 60 = 30 minutes; 3600 gives minutes
        // 0 and the hours-only string.
        return if (s <= 0) {
            String.format(context.getResources().getString(StringIds.durationMinutes), 0)
        } else if (s < 60) {
            String.format(context.getResources().getString(StringIds.durationMinutes), 1)
        } else if (s < 3600) {
            String.format(context.getResources().getString(StringIds.durationMinutes), s / 60)
        } else {
            if (s < 86400) {
                val hours = s / 3600
                val minutes = s / 60 - 60 * hours
                return if (minutes == 0L)
                    String.format(context.getResources().getString(StringIds.durationHours), hours)
                else
                    String.format(context.getResources().getString(StringIds.durationHoursMinutes), hours, minutes)
            }
            // Remaining minutes are dropped at day scale. Example: 90000 gives days 1 and hours 25
            // - 24 = 1; 86400 gives hours 0 and the days-only string.
            val days = s / 86400
            val hours = s / 3600 - 24 * days
            if (hours == 0L)
                String.format(context.getResources().getString(StringIds.durationDays), days)
            else
                String.format(context.getResources().getString(StringIds.durationDaysHours), days, hours)
        }
    }

    fun formatDistance(context: Context, distance: Double): String {
        val lc = LengthConverter(context)
        val res = UnitResourceMapper(context)
        // In neither SI system the meters are turned into kilometers and passed to
        // LengthConverter. In SI, distances under 1000 are truncated to whole meters (999.9 shows
        // 999), and longer ones show one decimal of kilometers in the default locale.
        return if (lc.system != MeasureConverter.MeasurementSystem.SI && lc.system != MeasureConverter.MeasurementSystem.SI_US_GAL) {
            val units = res.convert(UnitResourceMapper.MetricType.LENGH)
            String.format("%.1f  %s", lc.convert(distance / 1000), context.getString(units))
        } else if (distance < 1000)
            distance.toInt().toString() + " " + context.getString(StringIds.unitMeters)
        else
            String.format("%.1f ", distance / 1000f) + " " + context.getString(StringIds.unitKilometers)
    }

    @JvmStatic
    fun formatArrivalTime(context: Context?, o: Order): String {
        return DateFormat.getTimeFormat(context)
            .format(Date(o.p!!.r.vt * 1000))
            .run {
                // An arrival time is returned only when r.i is non-zero; otherwise the result is
                // empty.
                if (o.p!!.r.i != 0L) this else ""
            }
    }

    @JvmStatic
    fun formatVolume(c: Context, o: Order): String {
        // An empty or "0" volume shows nothing; any other value passes through formatWithUnit
        // unchanged, because that helper skips VOLUME.
        return if (TextUtils.isEmpty(o.p!!.v) || o.p!!.v == "0") "" else formatWithUnit(
            c,
            o.p!!.v,
            VolumeConverter(c),
            UnitResourceMapper.MetricType.VOLUME
        )
    }

    @JvmStatic
    fun formatWeight(c: Context, o: Order): String {
        // Only null or "0" is blanked here; an empty weight string reaches formatWithUnit and is
        // returned as is.
        return if (o.p!!.w == null || o.p!!.w == "0") "" else formatWithUnit(
            c,
            o.p!!.w,
            WeightConverter(c),
            UnitResourceMapper.MetricType.WEIGHT
        )
    }

    fun isActive(order: Order): Boolean {
        return order.s == OrderStatus.ACTIVE.code
    }

    // Every active order placed before an inactive one is marked as missed
    fun markMissedOrders(orders: List<Order>) {
        var passedInactive = false
        // Walking from the end, passedInactive turns true at the last inactive order, and every
        // active order before it is then marked.
        for (i in orders.size - 1 downTo 0) {
            if (!isActive(orders[i]) && !passedInactive) {
                passedInactive = true
            }
            if (isActive(orders[i]) && passedInactive) {
                orders[i].isMissed = true
            }
        }
    }

    fun callOrderPhone(context: Context?, order: Order) {
        val phone = order.p!!.p
        val phone2 = order.p!!.p2
        // Two numbers open the copy dialog, one number is called directly, and no number does
        // nothing.
        if (hasBothPhones(order)) {
            UiHelper.showCopyDialog(context, phone, phone2)
        } else if (hasAnyPhone(order)) {
            ViewUtils.callPhone(context!!, getPhoneOrEmpty(order))
        }
    }

    @JvmStatic
    fun getCodeOrEmpty(order: Order): String {
        // A null or "0" code shows as empty.
        return if (order.p!!.c == null || order.p!!.c == "0") "" else order.p!!.c
    }

    @JvmStatic
    fun showOnMap(activity: Activity, lat: Double, lng: Double, zoom: Int) {
        (activity as HomeActivity).showNavigationAppsChooser(lat, lng, zoom)
    }

    fun formatDateOrTime(timeInSeconds: Long, context: Context?): String {
        val timeInMillis = timeInSeconds * 1000
        // Today's timestamps show the time alone; others show "date, time".
        val date = if (DateUtils.isToday(timeInMillis))
            ""
        else
            DateFormat.getDateFormat(context).format(timeInMillis) + ", "
        return date + DateFormat.getTimeFormat(context).format(timeInMillis)
    }

    fun formatTime(timeInSeconds: Long, context: Context?): String {
        return DateFormat.getTimeFormat(context).format(timeInSeconds * 1000)
    }

    private fun formatWithUnit(context: Context, value: String, converter: MeasureConverter<Double, Double>, metricType: UnitResourceMapper.MetricType): String {
        if (metricType !== UnitResourceMapper.MetricType.VOLUME && !value.isEmpty()) {
            val localValue = converter.convert(value.toDouble())
            val rid = UnitResourceMapper(context).convert(metricType)
            return String.format(Locale.ENGLISH, "%.2f %s", localValue, context.getString(rid))
        }
        return value
    }

    @JvmStatic
    fun formatTimeIfCompleted(context: Context?, o: Order): String {
        // st is in seconds; the time is shown only for a completed order whose r.i is non-zero.
        return DateFormat.getTimeFormat(context)
            .format(Date(o.st * 1000))
            .run {
                if (isCompleted(o) && o.p!!.r.i != 0L) this else ""
            }
    }

    @JvmStatic
    fun formatUnloadDuration(c: Context, o: Order): String {
        // ut holds seconds; zero or negative unload time yields an empty string.
        return if (o.p!!.ut > 0) formatDuration(c, o.p!!.ut) else ""
    }

    @JvmStatic
    fun getTitleText(o: Order): String {
        val phone = o.p!!.p
        val phone2 = o.p!!.p2
        var phoneText: String
        // The first phone is preferred and gets "..." when a second one also exists; otherwise the
        // second phone or "" is used.
        if (!TextUtils.isEmpty(phone)) {
            phoneText = phone
            if (!TextUtils.isEmpty(phone2)) {
                phoneText = "$phone..."
            }
        } else {
            phoneText = if (!TextUtils.isEmpty(phone2)) {
                phone2
            } else {
                ""
            }
        }
        return phoneText
    }

    fun getPhoneOrEmpty(order: Order): String {
        val phone = order.p!!.p
        val phone2 = order.p!!.p2
        return if (!TextUtils.isEmpty(phone)) {
            phone
        } else {
            if (TextUtils.isEmpty(phone2)) "" else phone2
        }
    }

    @JvmStatic
    fun createMarkerIcon(context: Context?, o: Order, orderIsSelected: Boolean, isRouteActive: Boolean, markerNumber: Int, activeHighlighted: Boolean): BitmapDescriptor? {
        val resStatus = OrderStatusHelper.statusBackgroundRes(context, o, activeHighlighted)
        val colorStatus = OrderStatusHelper.statusColorRes(o)
        val hasStatusFlags = hasStatusFlags(o)
        var numbered: String
        if (hasStatusFlags) {
            numbered = ""
        } else {
            // The shown number is markerNumber while a route is active and markerNumber + 1
            // otherwise; flagged orders get no number and the flagged drawable instead of the
            // status background.
            numbered = (markerNumber + (if (isRouteActive) 0 else 1)).toString()
        }
        val image = if (hasStatusFlags) DrawableIds.flaggedMarker else resStatus

        if (context == null) {
            return null
        } else {
            return BitmapDescriptorFactory.fromBitmap(
                MapUtils.drawTextOnDrawable(
                    ViewUtils.getDrawable(context, image),
                    numbered,
                    if (orderIsSelected) 1.9f else 2.9f,
                    ContextCompat.getColor(context, colorStatus)
                )
            )
        }
    }

    fun getTotalDuration(orders: List<Order>): Long {
        // An empty list throws IndexOutOfBoundsException. Example: first vt 1000, last vt 4600 and
        // last ut 600 give 4200.
        val first = orders[0]
        val last = orders[orders.size - 1]
        return last.p!!.r.vt - first.p!!.r.vt + last.p!!.ut
    }

    fun toUpdateJson(o: Order, userId: Long, extraJson: JSONObject?): JSONObject? {
        try {
            val jo = JSONObject()
            // The short keys copy the Order fields one to one; with org.json a null extraJson
            // removes ej instead of storing a null value.
            jo.put("n", o.n)
                .put("rp", o.rp)
                .put("f", o.f)
                .put("tf", o.tf)
                .put("tt", o.tt)
                .put("trt", o.trt)
                .put("r", o.r)
                .put("y", o.y)
                .put("x", o.x)
                .put("u", o.u)
                .put("itemId", userId)
                .put("id", o.id)
                .put("callMode", "update")
                .put("ej", extraJson)

            val p = JSONObject()
                .put("n", o.p!!.n)
                .put("p", o.p!!.p)
                .put("p2", o.p!!.p2)
                .put("e", o.p!!.e)
                .put("a", o.p!!.a)
                .put("v", o.p!!.v)
                .put("c", o.p!!.c)
                .put("ut", o.p!!.ut)
                .put("t", o.p!!.t)
                .put("d", o.p!!.d)
                .put("w", o.p!!.w)
                .put("aff", o.p!!.aff)
                .put("cid", o.p!!.cid)
                .put("ntf", o.p!!.ntf)
                .put("tags", JSONArray(o.p!!.tags))
                .put("uic", o.p!!.uic)
                .put("z", o.p!!.z)


            val r = JSONObject()
                .put("id", o.p!!.r.id)
                .put("i", o.p!!.r.i)
                .put("m", o.p!!.r.m)
                .put("t", o.p!!.r.t)
                .put("vt", o.p!!.r.vt)
                .put("r", o.p!!.r.r)
                .put("ndt", o.p!!.r.ndt)


            // r is nested inside p and p inside the top object, matching the Order, p and r
            // layout.
            p.put("r", r)
            jo.put("p", p)

            return jo
        } catch (e: JSONException) {
            // Any JSONException, such as a non-finite number, is printed and turned into a null
            // result, so callers must check for null.
            e.printStackTrace()
            return null
        }

    }

    fun indexOfKey(keys: Array<Long>, key: Long): Int {
        val size = keys.size
        // Returns the first index holding key, or -1 when it is absent or the array is empty.
        for (i in 0..size - 1) {
            if (keys[i] == key) {
                return i
            }
        }
        return -1
    }

    fun getActiveSpan(orders: List<Order>): Long {
        var latest = 0L
        var earliest = Long.MAX_VALUE
        for (order in orders) {
            if (OrderStatusHelper.isFlaggedAny(order) || OrderStatusHelper.isConfirmed(order)) {
                if (latest < order.st) latest = order.st
                if (earliest > order.st) earliest = order.st
            }
        }

        // Span between the earliest and latest st among flagged or confirmed orders. For example,
        // 100, 400 and 250 give 300. With no such order, latest stays 0 and the result is 0,
        // not a span from Long.MAX_VALUE.
        if (latest > 0) {
            return latest - earliest
        } else
            return 0L
    }

    @JvmStatic
    fun getTimeSpan(order: Order): Long {
        // Both seconds values are scaled before subtracting, so the result is the time from st to
        // vt in milliseconds and is negative when st is later.
        return 1000 * order.p!!.r.vt - 1000 * order.st
    }

    fun indexOfOrder(orders: List<Order>, o: Order): Int {
        val size = orders.size
        for (i in 0..size - 1) {
            // Orders match by id, not by reference, so a different instance of the same order is
            // found.
            if (orders.get(i).id == o.id) {
                return i
            }
        }

        return -1
    }

    fun getTotalDistance(orders: List<Order>): Double {
        var total = 0.0
        for (order in orders) {
            // Sums r.m over all orders; an empty list gives 0.0.
            total += order.p!!.r.m
        }
        return total
    }

    fun getImageAttachmentUrls(context: Context?, attachments: List<OrderAttachment>, orderId: Long): List<String> {
        val urls: MutableList<String> = ArrayList()
        val size = attachments.size
        for (i in 0..size - 1) {
            val name = attachments.get(i).name
            // Non-image attachments are skipped, and a URL that failed to build is still added as
            // an empty string.
            if (AppUtils.isImageFile(name)) {
                urls.add(buildAttachmentUrl(context, orderId, name))
            }
        }
        return urls
    }
}
