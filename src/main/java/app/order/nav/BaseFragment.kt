/*
 * Ties each subclass to the order manager's lifecycle: the fragment is a listener only between
 * onResume and onPause, ids passed to trackRequest are cancelled in onDestroy, and onViewCreated
 * sends the first view of an instance to setupList and every later view to restoreList. Subclasses
 * inherit empty callbacks and override only the ones they need.
 */
package app.order.nav

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import api.OrderManager
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.task.TransportTask
import json.TransportListener
import listener.BackPressListener

/**
 * Base of the app's fragments. Hears the order manager's results while resumed, sends requests
 * through [transport] and tells subclasses whether their view is built for the first time
 * ([setupList]) or again for the same instance ([restoreList], e.g. a retained fragment after
 * rotation).
 */
open class BaseFragment : Fragment(), TransportListener, BackPressListener {
    /**
     * Set by the first onViewCreated and never cleared, so it survives onDestroyView. A new
     * instance, for example one the system recreates, starts at false and gets setupList again.
     */
    private var viewSetUp = false
    /**
     * Emptied only in onDestroy; because it is a set, an id tracked twice is cancelled once.
     */
    private val trackedIds = HashSet<Int>()

    /**
     * The order manager that runs this fragment's requests.
     */
    protected fun transport(): OrderManager = OrderApp.getOrderManager(requireContext())

    /**
     * The request is cancelled when this fragment is destroyed, so its result never arrives late.
     */
    protected fun trackRequest(id: Int) {
        trackedIds.add(id)
    }

    /**
     * First view of this instance.
     */
    protected open fun setupList(view: View) {}

    /**
     * A later view of the same instance; what setupList made is still there.
     */
    protected open fun restoreList(view: View) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (viewSetUp) {
            restoreList(view)
        } else {
            // Flipped before setupList runs, so every later view of this instance takes the
            // restoreList branch.
            viewSetUp = true
            setupList(view)
        }
    }

    override fun onResume() {
        super.onResume()
        transport().registerListener(this)
    }

    override fun onPause() {
        super.onPause()
        transport().unregisterListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        val manager = OrderApp.getOrderManager(requireContext().applicationContext)
        for (id in trackedIds) {
            manager.cancelTask(id)
        }
        trackedIds.clear()
    }

    /**
     * Empty defaults; subclasses override only the callbacks they need.
     */
    override fun onResult(task: TransportTask, taskId: Int, result: Any) {}

    override fun onError(task: TransportTask, taskId: Int, error: ErrorWithReason) {}

    override fun onCancelled(task: TransportTask, taskId: Int) {}

    /**
     * Back is left to the activity unless a subclass consumes it.
     */
    override fun handlesBackPress(): Boolean = false
}
