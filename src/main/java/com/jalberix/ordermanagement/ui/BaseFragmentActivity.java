/*
 * Hosts one content fragment whose class name and arguments arrive as intent extras, and links it
 * to UpdateService. The static launch helpers write the two extras that onCreate reads to build
 * and add the fragment, but only on first creation. The activity binds the service in onStart and
 * unbinds it in onStop. On connection it registers for ORDERS and UNIT updates, requests both, and
 * tells the content fragment the service is bound. ORDERS updates reload stored orders through the
 * order manager, and UNIT updates reach the fragment only if it is an OrderMapFragment and the
 * activity is resumed.
 */
package com.jalberix.ordermanagement.ui;

import a6.DimenIds;
import a6.LayoutIds;
import a6.ViewIds;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import listener.BackPressListener;
import listener.ServiceBoundListener;
import app.orders.OrderMapFragment;
import app.util.AppUtils;
import app.util.IntentBuilder;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.UpdateService;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.ui.main.HomeAction;

/**
 * Activity that has content fragment and  uses {@link UpdateService}
 */
public class BaseFragmentActivity extends BaseActivity {
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * True from onServiceConnected until a disconnect or unbind, and it decides whether
     * unbindUpdateService removes the listeners.
     */
    private boolean serviceBound = false;
    /**
     * A flag of this class, not the base class's private one: it is set in onResume, cleared in
     * onPause, and read by UpdateServiceListener before UNIT data is pushed.
     */
    private boolean resumed = false;
    private final ServiceConnection serviceConnection = new UpdateServiceConnection();
    private final UpdateService.UpdateListener updateListener = new UpdateServiceListener();
    /**
     * Null until the first connection, and it keeps its reference after a disconnect, so
     * serviceBound is the check for whether it may be used.
     */
    private UpdateService boundService;

    /**
     * Helper method that opens fragment inside the Activity
     *
     * @param context  Context to start the Activity
     * @param clazz    Content Fragment class
     * @param bundle   Bundle to open with fragment
     */
    public static void launch(Context context, Class<? extends Fragment> clazz, Bundle bundle) {
        // The fragment class travels by name so onCreate can rebuild it with Fragment.instantiate,
        // and the bundle becomes that fragment's arguments.
        new IntentBuilder(context, BaseFragmentActivity.class)
                .addStringExtra("ExtraContentFragmentClass", clazz.getName())
                .addBundleExtra("ExtraFragmentArguments", bundle)
                .start();
    }

    /**
     * Helper method that opens fragment inside the Activity
     *
     * @param context  Context to start the Activity
     * @param clazz    Content Fragment class
     * @param bundle   Bundle to open with fragment
     * @param resultId result
     */
    public static void launchForResult(Context context, Class<? extends Fragment> clazz, Bundle bundle, int resultId) {
        // Writes the same extras as launch, but hands resultId to startForResultFromActivity.
        new IntentBuilder(context, BaseFragmentActivity.class)
                .addStringExtra("ExtraContentFragmentClass", clazz.getName())
                .addBundleExtra("ExtraFragmentArguments", bundle)
                .startForResultFromActivity(context, resultId);
    }

    /**
     * Helper method that opens fragment inside the Activity
     *
     * @param fragment the fragment starts {@link BaseFragmentActivity}
     * @param clazz    Content Fragment class
     * @param bundle   Bundle to open with fragment
     * @param resultId result
     */
    public static void launchFromFragment(Fragment fragment, Class<? extends Fragment> clazz, Bundle bundle, int resultId) {
        // The fragment's host activity is the context here, so the fragment must be attached for
        // getActivity() to return it.
        new IntentBuilder(fragment.getActivity(), BaseFragmentActivity.class)
                .addStringExtra("ExtraContentFragmentClass", clazz.getName())
                .addBundleExtra("ExtraFragmentArguments", bundle)
                .startForResultFromFragment(fragment, resultId);
    }

    private boolean isUnitFragmentAdded() {
        Fragment unitFragment = getSupportFragmentManager().findFragmentById(ViewIds.content);
        // True only when the fragment in the content container is an OrderMapFragment that is
        // currently added.
        return unitFragment != null &&
                unitFragment instanceof OrderMapFragment && unitFragment.isAdded();
    }

    private void bindUpdateService() {
        Intent updateService = new Intent(this, UpdateService.class);
        // Flags 0 leaves out BIND_AUTO_CREATE, so the bind does not create the service: the
        // connection is made only once the service exists.
        bindService(updateService, serviceConnection, 0);
    }

    /**
     * Listeners are removed before unbinding so the service stops calling back into this activity.
     * The binding made in onStart is released even when the service never connected or has
     * disconnected, so this pairs with bindUpdateService once per start.
     */
    private void unbindUpdateService() {
        if (serviceBound) {
            boundService.unregisterListener(UpdateService.UpdateTarget.ORDERS, updateListener);
            boundService.unregisterListener(UpdateService.UpdateTarget.UNIT, updateListener);
        }
        unbindService(serviceConnection);
        serviceBound = false;
    }

    private void refreshContent(){
        // Called for every ORDERS update, so each one reloads stored orders through the shared
        // manager.
        getManager().loadStoredOrders(null);
    }

    protected void showContentFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses add with the tag ContentFragment, not replace. onCreate calls this only when
        // savedInstanceState is null, because after recreation the fragment manager restores the
        // fragment itself.
        transaction.add(ViewIds.content, fragment, "ContentFragment");
        transaction.commit();
    }

    protected void openContentFragment(final Bundle args, final String className, final Bundle fragmentArgs) {
        // Fragment.instantiate needs a Fragment subclass with a public no-argument constructor,
        // and it throws if the class can't be created.
        Fragment fragment = Fragment.instantiate(this, className);
        fragment.setArguments(fragmentArgs);

        showContentFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.content);

        // True when the content fragment is null or does not implement BackPressListener.
        // Otherwise the fragment's handlesBackPress decides, and a true return consumes the press.
        boolean isDefaultBackPressRequired = !(fragment instanceof BackPressListener);

        if (!isDefaultBackPressRequired) {
            BackPressListener backPressListener = (BackPressListener) fragment;
            isDefaultBackPressRequired = !backPressListener.handlesBackPress();
        }

        if (isDefaultBackPressRequired) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityBaseFragment);

        Bundle arguments = getIntent().getExtras();
        // A recreated instance on a tablet in landscape finishes itself. The method still goes on,
        // but the fragment block below is skipped because savedInstanceState is not null.
        if (savedInstanceState != null && AppUtils.isTablet(this) && !AppUtils.isPortrait(this)) {
            finish();
        }

        // Show content fragment on first creation
        if (savedInstanceState == null && arguments != null
                && arguments.containsKey("ExtraContentFragmentClass")) {
            String contentFragmentClass = arguments
                    .getString("ExtraContentFragmentClass");
            // getBundle returns null when the launcher passed no bundle, and the fragment then
            // gets null arguments.
            Bundle args = arguments.getBundle("ExtraFragmentArguments");
            openContentFragment(savedInstanceState, contentFragmentClass, args);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        // Removes the listener made in the latest onResume; each resume makes a new one, so every
        // pause drops the one then current.
        OrderApp.getPreferences(this).unregisterListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        boolean isNetworkAvailable = AppUtils.isNetworkConnected(this);
        int color = getResources().getColor(isNetworkAvailable ? DimenIds.online : DimenIds.offline);

        // The new listener is stored in the field so onPause can unregister this exact instance.
        OrderApp.getPreferences(BaseFragmentActivity.this).registerListener(preferenceListener = new PreferenceChangeListener());
    }

    @Override
    protected void onStart() {
        super.onStart();

        boolean enabled = OrderApp.getPreferences(this).isLoggedIn();

        // Binding here and unbinding in onStop means updates arrive only while the activity is
        // visible.
        bindUpdateService();
        AppUtils.cancelNotification(this, 1);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unbindUpdateService();
    }

    private class UpdateServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            // The cast works only when the service runs in this process and returns its
            // LocalBinder from onBind.
            UpdateService.LocalBinder binder = (UpdateService.LocalBinder) ibinder;
            boundService = binder.getService();

            // Set before the listeners are registered, so an onStop from here on removes both of
            // them again.
            serviceBound = true;

            boundService.registerListener(UpdateService.UpdateTarget.ORDERS, updateListener);
            boundService.registerListener(UpdateService.UpdateTarget.UNIT, updateListener);
            // Both updates are requested after both listeners are registered, so the replies reach
            // updateListener.
            boundService.requestUpdate(UpdateService.UpdateTarget.ORDERS, null);
            boundService.requestUpdate(UpdateService.UpdateTarget.UNIT, null);

            // Runs last, so a fragment reacting to onServiceBound finds the listeners registered
            // and the updates requested.
            notifyFragmentConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared: boundService keeps its reference, and the binding stays
            // until unbindUpdateService releases it.
            serviceBound = false;
        }

        private void notifyFragmentConnected() {
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(ViewIds.content);
            if (contentFragment != null && contentFragment instanceof ServiceBoundListener) {
                ((ServiceBoundListener) contentFragment).onServiceBound();
            }
        }

    }

    private class UpdateServiceListener implements UpdateService.UpdateListener {

        @Override
        public void onData(UpdateService.UpdateTarget target, HomeAction data) {
            // ORDERS reloads through the order manager; UNIT data is pushed only into a shown map
            // fragment while resumed is set. Any other target is ignored.
            switch (target) {
                case ORDERS:
                    refreshContent();
                    break;
                case UNIT:
                    // Read before the visibility check, so getUnitResponse is called on every UNIT
                    // update, even when no map fragment is shown.
                    UnitEntity unit = boundService.getUnitResponse().getUnit();

                    if (isUnitFragmentAdded() && resumed) {
                        OrderMapFragment mapFragment = (OrderMapFragment) getSupportFragmentManager()
                                .findFragmentById(ViewIds.content);
                        mapFragment.setUnit(unit);
                    }
                    break;
            }
        }

         /**
          * Errors reported by the service are ignored here.
          */
         @Override
        public void onError(UpdateService.UpdateTarget target, int error) {
        }

    }

    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // Acts only on keys the preferences wrapper reports as connection keys, and reads the
            // network state again on each such change.
            if (OrderApp.getPreferences(BaseFragmentActivity.this).isConnectionKey(key)) {
                boolean isNetworkAvailable = AppUtils.isNetworkConnected(BaseFragmentActivity.this);
                int color = getResources().getColor(isNetworkAvailable ? DimenIds.online : DimenIds.offline);
            }
        }
    }

}
