/*
 * Binds one order to a list row. bind fills the title, time range, file badges, route duration and
 * distance, then picks a status color and marker and applies that color to the content border, the
 * index dot and the time text. Views are looked up once in the constructor and reused on every
 * bind. bindDuration handles the deadline label, and setClickListener sends clicks from the row
 * and its more button to one listener.
 */
package app.orders2

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.order.format.OrderStatusHelper
import a6.DimenIds
import a6.DrawableIds
import a6.ViewIds
import app.util.AppUtils
import app.util.OrderFormatter
import app.util.ViewUtils
import com.jalberix.ordermanagement.model.order.Order
import java.util.Calendar
import java.util.TimeZone

class OrderViewHolder(view: View, selectionMode: Boolean) : RecyclerView.ViewHolder(view) {
    private val root: View = itemView.findViewById(ViewIds.orderRoot)
    private val details: LinearLayout = itemView.findViewById(ViewIds.orderDetails)
    private val content: ConstraintLayout = itemView.findViewById(ViewIds.orderContent)
    private val moreButton: ImageView = itemView.findViewById(ViewIds.contactNumber)
    private val fileCount: ImageView = itemView.findViewById(ViewIds.fileCount)
    private val fileCountText: TextView = itemView.findViewById(ViewIds.fileCountText)
    private val indexIcon: ImageView = itemView.findViewById(ViewIds.indexIcon)
    private val separator: View = itemView.findViewById(ViewIds.separator)
    private val index: ImageView = itemView.findViewById(ViewIds.index)
    private val number: TextView = itemView.findViewById(ViewIds.number)
    private val maxTime: TextView = itemView.findViewById(ViewIds.maxTime)
    private val time: TextView = itemView.findViewById(ViewIds.time)
    private val invalidTime: TextView = itemView.findViewById(ViewIds.invalidTime)
    private val title: TextView = itemView.findViewById(ViewIds.title)
    private val name: TextView = itemView.findViewById(ViewIds.name)
    private val indicator: View = itemView.findViewById(ViewIds.indicator)
    private val durationValue: TextView = itemView.findViewById(ViewIds.durationValue)
    private val distanceValue: TextView = itemView.findViewById(ViewIds.distanceValue)
    private val isSelectionMode: Boolean = selectionMode
    fun bind(
        context: Context,
        order: Order,
        isLastRoute: Boolean,
        initExpanded: Boolean,
        highlight: Boolean,
        firstWarehouse: Boolean,
        position: Int
    ) {
        context.resources
        title.text = order.p!!.a
        name.text = order.n
        OrderStatusHelper.isActive(order)
        // missed, confirmed and the deadline state are computed once, then reused for the color,
        // the overdue check and the deadline label.
        val missed = order.isMissed
        val confirmed = OrderStatusHelper.isConfirmed(order)
        val maxTimeStatus = OrderStatusHelper.deadlineState(order)
        // Expanded rows start with the expanded indicator, but the overdue check below can still
        // replace either background.
        if (initExpanded) {
            indicator.setBackgroundResource(DrawableIds.indicatorExpanded)
        } else {
            indicator.setBackgroundResource(DrawableIds.defaultMarker)
        }
        var color = OrderStatusHelper.statusColor(context, order, missed)
        // This gives whole seconds since the epoch, and the time zone does not change it; integer
        // division drops the milliseconds, so 5,999 ms gives 5.
        val now: Long = Calendar.getInstance(TimeZone.getTimeZone("GMT-0")).time.time / 1000
        // The order counts as overdue only when now is past this value and the order is neither
        // flagged, missed nor confirmed; then the overdue indicator and color replace the status
        // ones.
        if (now > order.p!!.r.vt
            && !OrderStatusHelper.isFlaggedAny(order)
            && !missed
            && !confirmed
        ) {
            indicator.setBackgroundResource(DrawableIds.indicatorOverdue)
            color = ContextCompat.getColor(context, DimenIds.overdueColor)
        }
        // Both backgrounds must be GradientDrawable or the casts throw; one color goes to the 1 dp
        // content border, the index fill and the time text.
        var drawable = content.background as GradientDrawable
        drawable.setStroke(ViewUtils.dpToPx(1), color)
        drawable = index.background as GradientDrawable
        drawable.setColor(color)
        time.setTextColor(color)
        // Missing bounds become "0" so toLong() gets a number; a non-numeric string would still
        // throw NumberFormatException.
        var from = order.tf
        if (from == null) from = "0"
        var to = order.tt
        if (to == null) to = "0"
        time.text = (OrderFormatter.formatTime(from.toLong(), context) + " - "
                + OrderFormatter.formatTime(to.toLong(), context))
        val hasD = !order.p?.d.isNullOrEmpty()
        ViewUtils.setVisible(hasD, fileCount)
        // fileCount must be non-null; the count text and its icon show only when it is above zero,
        // while the fileCount image depends on p.d being non-empty.
        ViewUtils.setVisible(order.fileCount!! > 0, fileCountText)
        ViewUtils.setVisible(order.fileCount!! > 0, indexIcon)
        fileCountText.text = order.fileCount!!.toString()
        invalidTime.text = OrderFormatter.formatTime(order.p!!.r.vt, context)
        // maxTimeStatus must be non-null. confirmed is passed as visible, so maxTime is shown
        // only for confirmed orders.
        bindDuration(context, order, maxTimeStatus!!, confirmed)
        val flagged = OrderStatusHelper.isFlaggedAny(order)
        // The separator shows only for unconfirmed orders, and moreButton with details only for
        // unflagged ones, both only on phone or portrait.
        ViewUtils.setVisible(!confirmed && AppUtils.isPhoneOrPortrait(context), separator)
        ViewUtils.setVisible(!flagged && AppUtils.isPhoneOrPortrait(context), moreButton, details)
        // The shown number is position + 1, or position itself when firstWarehouse is true, so
        // position 2 shows "3" or "2".
        number.text = (position + if (!firstWarehouse) 1 else 0).toString()
        // Markers take effect in order: the default numbered marker, then a non-default status
        // label pin, then the flagged marker; each later match replaces the background and clears
        // the number.
        number.background = ContextCompat.getDrawable(context, DrawableIds.defaultMarker)
        val pinRes = OrderStatusHelper.statusLabelRes(order)
        if (pinRes != DrawableIds.defaultMarker) {
            number.background = ContextCompat.getDrawable(context, pinRes)
            number.text = ""
        }
        if (OrderFormatter.hasStatusFlags(order)) {
            val darkPin = ContextCompat.getDrawable(context, DrawableIds.flaggedMarker)
            number.background = darkPin
            number.text = ""
        }
        // Highlighting applies only on tablet landscape; elsewhere the default background is used
        // even when highlight is true.
        val highlighted = AppUtils.isTabletLandscape(context) && highlight
        val bgColor = context.resources.getColor(if (highlighted) DimenIds.highlightBackground else DimenIds.defaultBackground)
        root.setBackgroundColor(bgColor)
        // Absent route values are formatted as zero duration and zero distance.
        durationValue.text = OrderFormatter.formatDuration(
            context,
            order.p?.r?.t ?: 0L
        )
        distanceValue.text = OrderFormatter.formatDistance(
            context,
            order.p?.r?.m ?: 0.0
        )
    }

    /**
     * maxTime shows only when visible is true; the span is made non-negative, so -300 and 300 give
     * the same text, and state picks the wording and icon.
     */
    private fun bindDuration(
        context: Context,
        order: Order,
        state: OrderStatusHelper.DeadlineState,
        visible: Boolean
    ) {
        ViewUtils.setVisible(visible, maxTime)
        if (visible) {
            val deadline: Long = Math.abs(OrderFormatter.getTimeSpan(order))
            val timeSpan = OrderStatusHelper.formatDelay(context, state, deadline)
            maxTime.text = timeSpan
            maxTime.background = OrderStatusHelper.deadlineIcon(context, state)
        }
    }

    /**
     * One listener serves both the more button and the whole row, so it must tell them apart by
     * the clicked view.
     */
    fun setClickListener(l: View.OnClickListener) {
        moreButton.setOnClickListener(l)
        itemView.setOnClickListener(l)
    }
}
