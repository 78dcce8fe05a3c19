/*
 * Colours a subclass's background view by network state, on each resume and again whenever a theme
 * preference key changes while resumed. Subclasses supply the view and can react to any preference
 * key through onPrefKeyChanged.
 */
package app.orders;

import android.content.SharedPreferences;
import android.view.View;

import com.jalberix.ordermanagement.OrderApp;

import app.order.nav.BaseFragment;
import app.res.ColorIds;
import app.util.AppUtils;

public abstract class ThemedFragment extends BaseFragment {

  private ThemeChangeListener themeListener;

  protected abstract View getBackgroundView();

  /**
   * Hook called for every changed key, after any background update.
   */
  protected void onPrefKeyChanged(String key) {}

  private void setBackground(int color) {
    View root = getBackgroundView();
    // A subclass with no background view is left as is.
    if (root != null) {
      root.setBackgroundColor(color);
    }
  }

  private class ThemeChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      boolean isThemeChanged = OrderApp.getPreferences(getContext()).isThemeKey(key);
      if (isThemeChanged) {
        boolean networkConnected = AppUtils.isNetworkConnected(getContext());
        int backgroundColor = getResources().getColor(networkConnected ? ColorIds.background_connected : ColorIds.background_disconnected);
        setBackground(backgroundColor);
      }
      ThemedFragment.this.onPrefKeyChanged(key);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    OrderApp.getPreferences(getActivity()).unregisterListener(themeListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    boolean networkConnected = AppUtils.isNetworkConnected(getContext());
    int backgroundColor = getResources().getColor(networkConnected ? ColorIds.background_connected : ColorIds.background_disconnected);
    setBackground(backgroundColor);
    // A fresh listener each resume, stored so onPause unregisters that same instance.
    OrderApp.getPreferences(getActivity()).registerListener(themeListener = new ThemeChangeListener());
  }
}
