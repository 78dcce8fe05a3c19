package app.listener

interface ToggleListener {
    /**
     * Receives the new state; true means enabled.
     */
    fun onToggled(enable: Boolean)
}
