/*
 * A vertical two-line row. The key comes from android:text in the layout or from setKey, and the
 * value line is set in code and drawn smaller and dimmed beneath it. Enabling or disabling the row
 * does the same to both lines.
 */
package com.jalberix.ordermanagement.ui.support.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A label (android:text in the layout) with a value under it, as in a settings row.
 */
class KeyValueTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val keyView = TextView(context)
    private val valueView = TextView(context)

    init {
        orientation = VERTICAL
        // Only android:text is requested, so index 0 of the styled array is that attribute, and
        // the array is recycled straight after.
        val styled = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        keyView.text = styled.getText(0)
        styled.recycle()
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        valueView.alpha = 0.7f
        addView(keyView)
        addView(valueView)
    }

    fun setKey(key: CharSequence?) {
        keyView.text = key
    }

    fun setValue(valueRes: Int) {
        valueView.setText(valueRes)
    }

    fun setValue(value: String?) {
        valueView.text = value
    }

    fun setValueVisibility(visibility: Int) {
        valueView.visibility = visibility
    }

    /**
     * Child views do not follow the parent's enabled state, so both lines are given the new state
     * here.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        keyView.isEnabled = enabled
        valueView.isEnabled = enabled
    }
}
