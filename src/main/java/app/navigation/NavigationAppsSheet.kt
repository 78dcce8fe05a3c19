/*
 * Shows a bottom sheet grid of apps that can open a map location, and launches the tapped one.
 * newInstance stores latitude, longitude and zoom in the arguments, onCreate reads them back, and
 * onCreateView queries the package manager for activities handling a geo URI and a Street View web
 * URL, wrapping each match in an IntentWrapper. Tap counts persist as a JSON map in
 * SharedPreferences keyed by IntentWrapper.getKey. onCreateView loads them into each wrapper's
 * counter and sorts by most used, then by first label character. A tap increments and saves the
 * count, then starts the stored intent and dismisses the sheet.
 */
package app.navigation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.ui.bindings.RecyclerImageBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Comparator

class NavigationAppsSheet() : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView; reading binding while this is still null throws.
     */
    private var _binding: RecyclerImageBinding? = null
    private val binding get() = _binding!!

    /**
     * Filled from the fragment arguments in onCreate and interpolated into every URI built in
     * onCreateView.
     */
    private var lat: Double? = null
    private var lon: Double? = null
    private var zoom: Int? = null

    /**
     * A missing or empty stored string yields a fresh empty map; otherwise Gson parses the JSON
     * into a mutable map from wrapper key to tap count.
     */
    fun getMostUsedApps(context: Context): MutableMap<String, Int> {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("navigation_apps_preferences.prefs", Context.MODE_PRIVATE)
        val savedMapString = sharedPreferences.getString("key_most_used_app", "")
        return if (savedMapString.isNullOrEmpty()) {
            mutableMapOf()
        } else {
            val gson = Gson()
            val type = object : TypeToken<MutableMap<String, Int>>() {}.type
            gson.fromJson<MutableMap<String, Int>>(savedMapString, type)!!
        }
    }

    /**
     * Overwrites the whole stored map as one JSON string; apply writes asynchronously, so the
     * write may not be finished when this returns.
     */
    fun saveMostUsedApps(context: Context, map: Map<String, Int>) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("navigation_apps_preferences.prefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val gson = Gson()
        val mapAsString = gson.toJson(map)
        editor.putString("key_most_used_app", mapAsString)
        editor.apply()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getDouble and getInt fall back to 0 for an absent key, and with no arguments all three
        // stay null.
        arguments?.let {
            lat = it.getDouble(ARG_LAT)
            lon = it.getDouble(ARG_LON)
            zoom = it.getInt(ARG_Z)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RecyclerImageBinding.inflate(layoutInflater)
        val view = binding.root

        val wrappersList: MutableList<IntentWrapper> = mutableListOf()
        // Example: lat 55.75, lon 37.61, zoom 15 gives geo:55.75,37.61?z=15, used to find handlers
        // and as each entry's default data.
        val uriWithZoom = Uri.parse("geo:$lat,$lon?z=$zoom")
        val mapIntent = Intent(Intent.ACTION_VIEW, uriWithZoom)
        val packageManager = view.context.packageManager
        val activities = packageManager.queryIntentActivities(mapIntent, 0)

        // Each matching activity gets its own explicit intent; two known packages receive their
        // own navigation URI schemes in place of the geo URI.
        for (packageInfo in activities) {
            val packageName = packageInfo.activityInfo.packageName
            val intent = Intent(Intent.ACTION_VIEW)
            var navigationUri = uriWithZoom
            if (TextUtils.equals(packageName, "com.google.android.apps.maps")) {
                navigationUri = Uri.parse("google.navigation:q=$lat,$lon")
            } else if (TextUtils.equals(packageName, "ru.yandex.yandexnavi")) {
                navigationUri = Uri.parse("yandexnavi://build_route_on_map").buildUpon()
                    .appendQueryParameter("lat_to", "$lat")
                    .appendQueryParameter("lon_to", "$lon")
                    .build()
            }
            intent.data = navigationUri
            intent.setPackage(packageName)
            // The component pins the intent to exactly this activity, and its flattened form is
            // part of the usage key.
            intent.component = ComponentName(packageName, packageInfo.activityInfo.name)
            val iconDrawable = packageInfo.loadIcon(view.context.packageManager)
            val label = packageInfo.loadLabel(view.context.packageManager)
            val wrapper = IntentWrapper(
                iconDrawable = iconDrawable,
                label = label,
                intent = intent,
            )
            wrappersList.add(wrapper)
        }

        //add streetView
        val streetViewNavigationUri =
            Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=$lat,$lon")
        // Handlers of the Street View web URL are added as extra entries, so an activity matched
        // by both queries appears twice with different intents.
        val streetViewIntent = Intent(Intent.ACTION_VIEW, streetViewNavigationUri)
        val streetViewPackageManager = view.context.packageManager
        val streetViewActivities = streetViewPackageManager.queryIntentActivities(streetViewIntent, 0)

        for (packageInfo in streetViewActivities) {
            val packageName = packageInfo.activityInfo.packageName
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = streetViewNavigationUri
            intent.setPackage(packageName)
            intent.component = ComponentName(packageName, packageInfo.activityInfo.name)
            val iconDrawable = packageInfo.loadIcon(view.context.packageManager)
            // Only the dedicated package keeps its own label; every other handler is shown as
            // Street View.
            val label =
                if (packageName == "com.google.android.street") packageInfo.loadLabel(view.context.packageManager) else "Street View"
            val wrapper = IntentWrapper(
                iconDrawable = iconDrawable,
                label = label,
                intent = intent,
            )
            wrappersList.add(wrapper)
        }

        val mostUsedApps = getMostUsedApps(view.context)
        // A key missing from the stored map means the entry was never tapped, so its counter is 0.
        for(nav in wrappersList){
            val usage = mostUsedApps[nav.getKey()]
            nav.appUsedCounter = usage ?: 0
        }

        // recyclerView setup
        binding.recyclerView.let { rv ->
            rv.layoutManager = GridLayoutManager(rv.context, 4, RecyclerView.VERTICAL, false)
            // Example: counts Maps=3, Browser=0, Atlas=3 sort to Atlas, Maps, Browser; the 3s lead
            // and their tie falls to 'A' before 'M'.
            val mostUsedFirst = UsageComparator()
            val weightedComparator = TieBreakComparator(mostUsedFirst)
            val sortedActivities = wrappersList.sortedWith(weightedComparator)
            rv.adapter = AppAdapter(sortedActivities)
        }

        return view
    }

    /**
     * As an inner class it can call the sheet's persistence methods, startActivity and dismiss.
     */
    inner class AppAdapter(private val dataSet: List<IntentWrapper>) : RecyclerView.Adapter<AppAdapter.AppViewHolder>() {

        inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.app_label)
            val icon: ImageView = view.findViewById(R.id.app_icon)

            init {
                // Re-reads the stored map on each tap instead of using the wrapper's counter, so
                // the saved count is the current stored value plus one.
                fun onItemClick(view: View) {
                    val context = view.context
                    val mostUsedApps = getMostUsedApps(context)
                    // adapterPosition is read at click time so the index matches the wrapper this
                    // holder currently shows.
                    val currentApp = dataSet[adapterPosition]
                    val currentCount = mostUsedApps[currentApp.getKey()] ?: 0
                    mostUsedApps[currentApp.getKey()] = currentCount + 1
                    saveMostUsedApps(view.context, mostUsedApps)
                    val intent = currentApp.intent
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    }
                    // Assigning flags replaces any set earlier, so each launch uses exactly
                    // new-task plus reset-if-needed.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    startActivity(intent)
                    // Qualified because this inside the holder refers to AppViewHolder, not the
                    // sheet.
                    this@NavigationAppsSheet.dismiss()
                }

                // Define click listener for the ViewHolder's View
                view.setOnClickListener {
                    onItemClick(it)
                }
            }
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AppViewHolder {
            // Create a new view, which defines the UI of the list item
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_navigation_app, viewGroup, false)
            return AppViewHolder(view)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(viewHolder: AppViewHolder, position: Int) {
            viewHolder.title.text = dataSet[position].label
            viewHolder.icon.setImageDrawable(dataSet[position].iconDrawable)
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = dataSet.size
    }

    companion object {
        private const val ARG_LAT = "ARG_LAT"
        private const val ARG_LON = "ARG_LON"
        private const val ARG_Z = "ARG_Z"

        /**
         * Coordinates travel in the arguments Bundle so onCreate can read them back, including
         * after the fragment is recreated.
         */
        fun newInstance(lat: Double, lon: Double, zoom: Int) =
            NavigationAppsSheet().apply {
                arguments = Bundle().apply {
                    putDouble(ARG_LAT, lat)
                    putDouble(ARG_LON, lon)
                    putInt(ARG_Z, zoom)
                }
            }
    }

    class UsageComparator : Comparator<IntentWrapper> {
        override fun compare(o1: IntentWrapper, o2: IntentWrapper): Int {
            // Arguments are swapped so higher counters sort first: counts 5 and 2 become
            // compareValues(2, 5), a negative result that puts the 5 ahead.
            return compareValues(o2.appUsedCounter, o1.appUsedCounter)
        }
    }

    /**
     * On a primary tie, orders by each label's first character, so labels sharing a first letter
     * still compare equal.
     */
    class TieBreakComparator(private val primaryComparator: Comparator<IntentWrapper>) : Comparator<IntentWrapper> {
        override fun compare(o1: IntentWrapper, o2: IntentWrapper): Int {
            val comparisonResult = primaryComparator.compare(o1, o2)
            return if (comparisonResult != 0) {
                comparisonResult
            } else {
                compareValuesBy(o1, o2) { it.label.first() }
            }
        }
    }
}
