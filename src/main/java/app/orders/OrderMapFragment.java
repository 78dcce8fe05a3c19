/*
 * Shows the host's orders as map markers, with their encoded routes as polylines, plus one marker
 * for the unit, and keeps the camera on either the orders or the unit. The host supplies orders
 * through OrderMapListener, obtained in onAttach, and gets marker taps back through onItemAction.
 * showOrders rebuilds the markers and fits the camera; highlightOrder and clearSelection swap a
 * single marker's icon, with selectedIndex holding the selected position. The unit marker is moved
 * by setUnit's server position and by device location updates, whichever arrives last. The map is
 * null until onMapReady, and the preference listener and location updates live between onResume
 * and onPause.
 */
package app.orders;

import a6.AppSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.model.order.Order;

import app.analytics.AnalyticsTracker;
import app.cache.DiskCache;
import app.geo.PolylineDecoder;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;
import app.listener.NavigatorHost;
import app.listener.UnreadMessagesListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import app.order.nav.BaseFragment;
import app.order.nav.MainNavigator;
import app.orders2.ListItem;
import app.res.ColorIds;
import a6.DimenIds;
import a6.DrawableIds;
import a6.LayoutIds;
import a6.ViewIds;
import app.util.AppUtils;
import app.util.ImageLoaderHelper;
import app.util.MapInfoWindowAdapter;
import app.util.MapUtils;
import app.util.OrderFormatter;
import app.util.TileProviders;
import util.DialogUtil;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderMapFragment extends BaseFragment implements OnMapReadyCallback, ListItem {

  /**
   * Keys are prefixed with the class name so they cannot collide with keys other classes put in
   * the same bundle.
   */
  private static final String KEY_CURRENT_POSITION = OrderMapFragment.class.getName() + ".current_position";
  private static final String KEY_ARG_ORDERS = OrderMapFragment.class.getName() + ".arg_orders";
  private static final String KEY_ARG_IS_ACTIVE_ROUTE = OrderMapFragment.class.getName() + ".arg_is_sactive_route";

  /**
   * Set only when the attaching context implements OrderMapListener; otherwise it stays null.
   */
  protected OrderMapListener listener;
  /**
   * ORDERS fits the camera to orders, UNIT follows the unit, and UNIT_FREE is entered when the
   * user moves the unit out of the centre while following.
   */
  private MapMode mode = MapMode.ORDERS;
  private GoogleMap map;
  /**
   * Index i holds the marker for order i from the last refreshMarkers, so selectedIndex and
   * indexOf(marker) are order positions.
   */
  private List<Marker> markers = new ArrayList<>();
  /**
   * Kept so a later route redraw can remove the old lines; they are removed only when
   * refreshMarkers is asked to redraw routes.
   */
  private List<Polyline> routeLines = new ArrayList<>();
  private Marker unitMarker;
  private ImageButton modeButton;

  private FusedLocationProviderClient locationClient;
  /**
   * Each fused-location result moves the unit marker to the newest fix.
   */
  private final LocationCallback locationCallback = new LocationCallback() {
    @Override
    public void onLocationResult(LocationResult result) {
      super.onLocationResult(result);
      updateLocationMarker(result.getLastLocation());
    }
  };

  /**
   * Stays null until setUnit's image load succeeds or fails, and no unit marker is drawn before
   * then.
   */
  private Bitmap unitIcon;
  private UnitEntity unit;
  private DiskCache tileCache;
  /**
   * Forty dp in pixels, passed into the unit image URL built in setUnit.
   */
  private int markerOffset;
  /**
   * Set by both location updates and unit updates, so it holds whichever position arrived last.
   */
  private LatLng unitPosition;
  /**
   * -1 means no order is selected.
   */
  private int selectedIndex = -1;
  private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
  /**
   * Layer last applied to the map; onResume compares it to reapply tiles when the layer changed
   * while paused.
   */
  private int savedSettingValue;
  /**
   * False until the first showOrders finishes.
   */
  private boolean ordersLoaded = false;
  /**
   * Updated only when the zoom moves more than half a level from the stored value.
   */
  private float cameraZoom;
  private enum MapMode { ORDERS, UNIT, UNIT_FREE }

  /**
   * Leaves UNIT for UNIT_FREE once the unit's screen point falls outside a box around the screen
   * centre, and does nothing in other modes or before the map and a unit position exist.
   */
  private void updateUnitFreeState() {
    if (mode != MapMode.UNIT || unitPosition == null || map == null) {
      return;
    }
    Point unitPoint = map.getProjection().toScreenLocation(unitPosition);

    VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
    Point swPoint = map.getProjection().toScreenLocation(visibleRegion.latLngBounds.southwest);
    Point nePoint = map.getProjection().toScreenLocation(visibleRegion.latLngBounds.northeast);

    // Screen y grows downward, so the northeast corner gives the top edge and the southwest corner
    // the bottom edge.
    RectF rectVisibleRegion = new RectF(swPoint.x, nePoint.y, nePoint.x, swPoint.y);

    // the unit stays followed while it is inside the central 30% of the visible region
    float multiplier = 0.3f;
    // Example: a 1000 x 2000 px region gives a 300 x 600 box offset by 350 and 700, spanning x
    // 350..650 and y 700..1300.
    float width = rectVisibleRegion.width() * multiplier;
    float height = rectVisibleRegion.height() * multiplier;
    float offsetX = (rectVisibleRegion.width() - width) / 2;
    float offsetY = (rectVisibleRegion.height() - height) / 2;
    RectF newRect = new RectF(
        rectVisibleRegion.left + offsetX,
        rectVisibleRegion.top + offsetY,
        rectVisibleRegion.right - offsetX,
        rectVisibleRegion.bottom - offsetY);

    // Rotating by the camera bearing and taking the bounding box of the result keeps the test
    // aligned with a turned map.
    Matrix rotationMatrix = new Matrix();
    rotationMatrix.setRotate(map.getCameraPosition().bearing, newRect.centerX(), newRect.centerY());
    rotationMatrix.mapRect(newRect);

    if (!newRect.contains(unitPoint.x, unitPoint.y)) {
      // Same view as modeButton, fetched again from the layout.
      ImageButton unitModeButton = getView().findViewById(ViewIds.layout_order_status_selection);
      Drawable unitIcon = ViewUtils.getTintedDrawable(getActivity(), DrawableIds.ic_unit_free);
      unitModeButton.setImageDrawable(unitIcon);
      mode = MapMode.UNIT_FREE;
      // This runs once per switch, since later calls return early when mode is no longer UNIT.
      OrderApp.getAnalyticsTracker(getActivity()).onUnitAction(AnalyticsTracker.UnitAction.UNIT_FREE);
    }
  }

  /**
   * Contract the host implements: getOrders gives the list whose positions match the markers, and
   * onItemAction receives a tapped position and whether to open its details.
   */
  public interface OrderMapListener  {
    List<Order> getOrders();
    boolean isLastHighlighted();
    void closeDetails();
    void refreshOrderList();
    void onItemAction(int pos, boolean openDetails);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OrderMapListener) {
      listener = (OrderMapListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Initialises the maps library before this fragment builds any map objects.
    MapsInitializer.initialize(requireActivity());
    super.onCreate(savedInstanceState);
    // Tile disk cache used by applyMapSettings and closed in onDestroy.
    tileCache = TileProviders.openDiskCache(requireActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.fragment_map, container, false);
    initMapView(view);
    return  view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if(tileCache != null) {
      IoUtils.closeSilently(tileCache);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Removes the child map fragment with the view; commitAllowingStateLoss avoids an exception if
    // state was already saved.
    final FragmentManager fm = getChildFragmentManager();
    final Fragment fragment = fm.findFragmentById(ViewIds.layout_up_info_placeholder);
    fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
  }

  @Override
  public void onMapReady(final GoogleMap googleMap) {

    // Until this assignment map is null, which is why refreshMarkers, the zoom buttons and
    // clearOrders check it.
    map = googleMap;

    // The top padding keeps the camera centre and map controls clear of the header; zoomToOrders
    // sets it to 0 and highlightOrder puts it back.
    map.setPadding(0, getResources().getDimensionPixelSize(DimenIds.header_height), 0, 0);
    // Built-in zoom, compass and rotate gestures are off; the layout's own zoom buttons are wired
    // below.
    map.getUiSettings().setZoomControlsEnabled(false);
    map.getUiSettings().setCompassEnabled(false);
    map.getUiSettings().setRotateGesturesEnabled(false);

    map.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity()));
    map.setOnMarkerClickListener(new MarkerClickListener());
    map.setOnCameraChangeListener(new CameraChangeListener());
    map.setOnMapClickListener(new MapClickListener());

    map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
      @Override
      public void onMapLongClick(LatLng latLng) {

        try {
          OrderApp.getAnalyticsTracker(getActivity()).onMapLongTap();
        } catch (Exception ignored) {
        }

        // a long tap on an order marker shows the marker's position, otherwise the tapped point
        final Projection projection = googleMap.getProjection();
        // The first order marker whose hit box contains the tap wins.
        for (Marker marker : markers) {
          Point markerPoint = projection.toScreenLocation(marker.getPosition());
          Point clickPoint = projection.toScreenLocation(latLng);
          // hit area of the marker in dp, larger for the selected marker
          float markerW;
          float markerH;
          // The tag was set in refreshMarkers to whether the marker was selected when created.
          if ((Boolean) marker.getTag()) {
            markerW = 27.894737f;
            markerH = 70.52631f;
          } else {
            markerW = 18.275862f;
            markerH = 46.206894f;
          }
          // The tap must lie above the marker's anchor point by less than markerH dp and within
          // markerW dp either side; e.g. at density 2 an unselected marker accepts 0 < dy < 92.4
          // px and |dx| < 36.6 px.
          if (markerPoint.y - clickPoint.y > 0 &&
              markerPoint.y - clickPoint.y < markerH * (float) Resources.getSystem().getDisplayMetrics().density &&
              Math.abs(markerPoint.x - clickPoint.x) < markerW * (float) Resources.getSystem().getDisplayMetrics().density) {

            double markerLat = marker.getPosition().latitude;
            double markerLon = marker.getPosition().longitude;
            // The map's current zoom is truncated to an int before being passed on.
            int markerZoom = googleMap != null ? (int) googleMap.getCameraPosition().zoom : 0;
            OrderFormatter.showOnMap(getActivity(), markerLat, markerLon, markerZoom);
            return;
          }
        }

        double tapLat = latLng.latitude;
        double tapLon = latLng.longitude;
        int tapZoom = googleMap != null ? (int) googleMap.getCameraPosition().zoom : 0;
        OrderFormatter.showOnMap(getActivity(), tapLat, tapLon, tapZoom);
      }
    });

    final View view = getView();
    if (view != null) {
      final View zoomInControl = view.findViewById(ViewIds.zoom_in_control);
      zoomInControl.setOnClickListener(new ZoomButtonListener(CameraUpdateFactory.zoomIn()));
      final View zoomOutControl = view.findViewById(ViewIds.zoom_out_control);
      zoomOutControl.setOnClickListener(new ZoomButtonListener(CameraUpdateFactory.zoomOut()));
    }

    // Asks the host to refresh its orders now that markers can be drawn.
    if (isAdded() && listener != null) {
      listener.refreshOrderList();
    }

    // Applies the tile layer and records it in savedSettingValue.
    applyMapSettings();
  }

  @Override
  public void onResume() {
    super.onResume();
    final AppSettings pref = OrderApp.getPreferences(requireActivity());
    if (savedSettingValue != pref.getLayer()) {
      applyMapSettings();
    }
    // prefsListener was created in initMapView, during onCreateView, so it exists by now.
    pref.registerListener(prefsListener);
    // Updates restart when location is enabled (onPause dropped the client); requestLocationUpdates
    // drops any earlier registration first, so the callback is never registered twice.
    if(locationClient != null || pref.isLocationEnabled()) {
      requestLocationUpdates();
    }

  }

  @Override
  public void onPause() {
    super.onPause();
    // Preference changes made while paused are not delivered; onResume covers the layer by
    // comparing savedSettingValue.
    OrderApp.getPreferences(requireActivity()).unregisterListener(prefsListener);
    if (locationClient != null) {
      locationClient.removeLocationUpdates(locationCallback);
      locationClient = null;
    }
  }

  /**
   * Returns a ConnectionResult code; callers draw the unit marker only on SUCCESS.
   */
  private int checkPlayServices() {
    final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
    return availability.isGooglePlayServicesAvailable(requireContext());
  }

  private void setupModeButton(View view) {
    modeButton = view.findViewById(ViewIds.layout_order_status_selection);
    modeButton.setOnClickListener(new ModeButtonListener());
    // The tag is set here, but clicks are routed by the mode field.
    modeButton.setTag(MapMode.ORDERS);
    Drawable ordersIcon = ViewUtils.getTintedDrawable(requireActivity(), DrawableIds.ic_orders);
    modeButton.setImageDrawable(ordersIcon);
  }

  private void setupViews(final View view) {
    setupModeButton(view);
    // Example: at density 2.5 this is 100 px.
    markerOffset = (int) (getResources().getDisplayMetrics().density * 40.0f);
  }

  @SuppressLint("MissingPermission")
  private void requestLocationUpdates() {

    if(locationClient != null) {
      locationClient.removeLocationUpdates(locationCallback);
    }
    locationClient = LocationServices.getFusedLocationProviderClient(requireContext());
    // The builder's 1000 ms interval is replaced by setIntervalMillis, so updates are requested
    // every 2000 ms at high accuracy.
    final LocationRequest request = new LocationRequest.Builder(1000)
      .setIntervalMillis(2000)
      .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
      .build();

    // Results arrive on the main looper, so the callback can touch the map and markers directly.
    locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
  }

  /**
   * Nulling the client lets onResume and the location preference tell that updates are off.
   */
  private void removeLocationUpdates() {
    if(locationClient != null) {
      locationClient.removeLocationUpdates(locationCallback);
      locationClient = null;
    }
  }

  /**
   * Replaces the unit marker at the device's fix, turning it by the device bearing only when the
   * unit's prp img_rot is 1, and recentres the camera in UNIT mode.
   */
  private void updateLocationMarker(Location location) {
    if (!isAdded() || location == null) {
      return;
    }
    unitPosition = new LatLng(location.getLatitude(), location.getLongitude());
    // The old marker is removed even when no new one can be drawn below.
    if(unitMarker != null) {
      unitMarker.remove();
    }
    if(checkPlayServices() == ConnectionResult.SUCCESS && unitPosition != null && unitIcon != null) {
      MarkerOptions markerOptions = MapUtils.createMarker(unitPosition, unitIcon);
      if (unit != null && unit.getPrp() != null && unit.getPrp().img_rot == 1) {
        markerOptions.rotation(location.getBearing());
      }
      unitMarker = map.addMarker(markerOptions);
      if (mode == MapMode.UNIT) {
        moveCameraToUnit();
      }
    }
  }

  /**
   * Same as updateLocationMarker but uses the unit entity's position and course; it runs when
   * setUnit's icon load finishes.
   */
  private void updateUnitMarker(UnitEntity unitEntity) {
    if (!isAdded()) {
      return;
    }
    unitPosition = unitEntity.getPos();
    if(unitMarker != null) {
      unitMarker.remove();
    }
    if(checkPlayServices() == ConnectionResult.SUCCESS && unitPosition != null && unitIcon != null) {
      MarkerOptions markerOptions = MapUtils.createMarker(unitPosition, unitIcon);
      if (unitEntity.getPrp() != null && unitEntity.getPrp().img_rot == 1) {
        markerOptions.rotation(unitEntity.getCourse());
      }
      unitMarker = map.addMarker(markerOptions);
      if(mode == MapMode.UNIT) {
        moveCameraToUnit();
      }
    }
  }

  /**
   * Above zoom 13 the camera pans and keeps its zoom; at 13 or below it also zooms to 18, e.g. 10
   * goes to 18 while 15 stays 15. Any exception is printed and the camera is left as it was.
   */
  private void moveCameraToUnit() {
    try {
      if (mode == MapMode.UNIT && unitPosition != null) {

        if(( map.getCameraPosition().zoom) > 13) {
          map.animateCamera(CameraUpdateFactory.newLatLng(unitPosition));
        } else {
          map.animateCamera(CameraUpdateFactory.newLatLngZoom(unitPosition,
                                                              18.0f));
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reacts to preference changes while the fragment is resumed.
   */
  private class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      final AppSettings pref = OrderApp.getPreferences(requireContext());
      // Layer or marker setting changes reapply the tiles.
      if (pref.isLayerKey(key) || pref.isMarkerKey(key)) {
        applyMapSettings();
      }

      if (pref.isLocationKey(key)) {
        boolean enabled = pref.isLocationEnabled();
        // Updates are started or stopped only when their state differs from the setting, so a
        // repeated key change does nothing.
        if(enabled && locationClient == null) {
          requestLocationUpdates();
        } else if(!enabled && locationClient != null) {
          removeLocationUpdates();
        }
      }
      if (pref.isMessagesOutdatedKey(key)) {
        final boolean messagesOutdated = OrderApp.getPreferences(requireActivity()).isMessagesOutdated();
        // The host activity must implement UnreadMessagesListener, or this cast throws.
        UnreadMessagesListener listener = (UnreadMessagesListener) getActivity();
        listener.onUnreadChanged(messagesOutdated);
      }
    }
  }

  /**
   * Decodes the encoded route string into a geodesic polyline 8 dp wide and records it in
   * routeLines; empty or null strings draw nothing, and strings that overrun while decoding are
   * logged and skipped.
   */
  private void drawRoute(String routeString) {
    try {
      if (!TextUtils.isEmpty(routeString)) {
        final int colorRoute = getResources().getColor(ColorIds.route_line);

        final PolylineOptions options = new PolylineOptions()
            .color(colorRoute)
            .width(ViewUtils.dpToPx(8))
            .geodesic(true)
            .addAll(PolylineDecoder.decode(routeString));
        final Polyline route = map.addPolyline(options);
        route.setZIndex(1000);
        routeLines.add(route);
      }
    } catch (StringIndexOutOfBoundsException e) {
      Log.e(OrderMapFragment.class.getName(), e.getMessage());
    }
  }

  /**
   * Returning true consumes every tap, so the map's default tap handling does not run.
   */
  private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    @Override
    public boolean onMarkerClick(Marker marker) {
      // Taps on the unit marker are ignored.
      if (unitMarker != null && marker.getId().equals(unitMarker.getId())) {
        return true;
      }

      // Computed before selectedIndex is overwritten so a second tap on the selected marker can be
      // detected; markers not in the list give -1.
      boolean isSelected = markers.indexOf(marker) == selectedIndex;
      boolean shouldExpand = false;
      boolean isPhoneOrPortrait = AppUtils.isPhoneOrPortrait(getContext());
      // A repeat tap on the selected marker opens details only on phone or portrait layouts and
      // above zoom 13.
      if (isPhoneOrPortrait && isSelected && selectedIndex != -1 && map.getCameraPosition().zoom > 13) {
        shouldExpand = true;
      }
      selectedIndex = markers.indexOf(marker);

      // A tapped marker that is not in the order list leaves the host untouched.
      if (selectedIndex >= 0) {
        listener.onItemAction(selectedIndex, shouldExpand);
      }
      return true;
    }
  }

  private class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
      // Example: with 12.0 stored, 12.4 leaves it at 12.0 while 12.6 replaces it.
      if(Math.abs(cameraPosition.zoom - cameraZoom) > 0.5) {
        cameraZoom = cameraPosition.zoom;
      }
      // Runs on every camera move, including ones this class animates.
      updateUnitFreeState();
    }
  }

  private class MapClickListener implements GoogleMap.OnMapClickListener {
    @Override
    public void onMapClick(LatLng latLng) {
      // Only tablet landscape layouts close the details on a map tap.
      boolean isLandscape = AppUtils.isTabletLandscape(getContext());
      if (isLandscape) {
        Runnable closeDetailTask = new Runnable() {
          @Override
          public void run() {
            listener.closeDetails();
          }
        };

        MainNavigator navigator = ((NavigatorHost) getActivity()).getNavigator();
        // Closes at once when no order info is visible or it has nothing to send; otherwise the
        // close task is handed to the discard-changes dialog.
        if (!navigator.isOrderInfoVisible() || !navigator.getOrderInfoFragment().getCanSend()) {
          closeDetailTask.run();
          return;
        }

        DialogUtil.showDiscardChangesDialog(getActivity(), closeDetailTask);
      }
    }
  }

  private class ZoomButtonListener implements View.OnClickListener {
    /**
     * Each button keeps one fixed zoom-in or zoom-out update.
     */
    private final CameraUpdate update;
    ZoomButtonListener(CameraUpdate update) {
      this.update = update;
    }

    @Override
    public void onClick(View v) {
      if (map != null) {
        map.animateCamera(update);
      }
    }
  }

  /**
   * Builds the unit icon URL from the server URL, with one trailing slash removed, the unit's path
   * for markerOffset and the session id, then loads it. Success and failure both set unitIcon and
   * redraw the unit marker, failure using the default icon.
   */
  public void setUnit(UnitEntity unitEntity) {
    this.unit = unitEntity;
    final AppSettings settings = OrderApp.getPreferences(getActivity());
    final String serverUrl = settings.getServerUrl();
    final String baseUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
    final String resUrl = baseUrl + unitEntity.getUrl(markerOffset)
        + "&sid=" + OrderApp.getPreferences(getActivity()).getSessionId();
    ImageLoaderHelper.loadImage(resUrl, new SimpleImageLoadingListener() {
      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only after this does updateUnitMarker draw the marker, since it needs unitIcon.
        unitIcon = MapUtils.resizeBitmap(loadedImage);
        updateUnitMarker(unitEntity);
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason reason) {
        // The screen may be gone by now, and getResources needs it attached.
        if (!isAdded()) {
          return;
        }
        final Bitmap defaultBitmap =
          BitmapFactory.decodeResource(getResources(), DrawableIds.ic_unit_default);
        unitIcon = MapUtils.resizeBitmap(defaultBitmap);
        updateUnitMarker(unitEntity);
      }
    });
  }

  /**
   * Expects the layout's placeholder to hold a SupportMapFragment; onMapReady is called later
   * through getMapAsync.
   */
  protected void initMapView(final View view) {
    setupViews(view);
    final FragmentManager fm = getChildFragmentManager();
    final SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(ViewIds.layout_up_info_placeholder);
    mapFragment.getMapAsync(this);
    // Created here so onResume can register it.
    prefsListener = new PrefsChangeListener();
  }

  /**
   * Removes every order marker, and route lines too when asked, then adds one marker per host
   * order in list order. Does nothing before the map is ready; with an empty order list no markers
   * are added and orders.get(0) is never evaluated.
   */
  protected void refreshMarkers(boolean redrawRoutes) {
    if (map != null) {

      for (Marker marker : markers) {
        marker.remove();
      }
      markers.clear();

      if (redrawRoutes) {
        for (Polyline line : routeLines) {
          line.remove();
        }
        routeLines.clear();
      }

      List<Order> orders = listener.getOrders();
      boolean isLastHighLighted = listener.isLastHighlighted();
      int activeIndex = OrderFormatter.indexOfActive(orders);
      for (int i = 0; i < orders.size(); i++) {
        final Order order = orders.get(i);
        final MarkerOptions markerOptions = OrderFormatter.createMarkerOptions(getContext(),
            order,
            i == selectedIndex,
            OrderFormatter.hasStatusFlags(orders.get(0)),
            i,
            isLastHighLighted && i == activeIndex);
        final Marker marker = map.addMarker(markerOptions);
        // The tag records the selection state used for the long-tap hit box.
        marker.setTag(i == selectedIndex);
        markers.add(marker);
        // The first order gets no route; each later order draws its own route string.
        if (redrawRoutes && i > 0) {
          drawRoute(order.getRp());
        }
      }
    }
  }

  protected void onOrdersLoaded(List<Order> orders, boolean sameOrders, boolean isLastRoute) {
    // The camera fits all orders on the first load and on loads of other orders.
    if (!sameOrders || !ordersLoaded) {
      zoomToOrders();
      // A newly fitted set of orders also pops any open order info.
      if (((NavigatorHost) getActivity()).getNavigator().isOrderInfoVisible()) {
        ((NavigatorHost) getActivity()).getNavigator().popOrderInfo(true);
      }
    }
  }

  /**
   * Lets zoomToOrders and zoomToSelectedOrder move the camera again, since both act only in ORDERS
   * mode.
   */
  public void showOrdersMode() {
    this.mode = MapMode.ORDERS;
  }

  /**
   * Rebuilds one marker's icon from the same inputs refreshMarkers uses and lifts it to z-index
   * 25; -1 or a position past the marker list is ignored. The marker's tag is left unchanged.
   */
  public void updateMarkerIcon(boolean selected, int position) {
    if (position != -1 && markers.size() > position) {
      Order order = listener.getOrders().get(position);
      boolean isLast = listener.isLastHighlighted();
      int activeIndex = OrderFormatter.indexOfActive(listener.getOrders());
      BitmapDescriptor newIcon = OrderFormatter.createMarkerIcon(getContext(),
          order,
          selected,
          OrderFormatter.hasStatusFlags(listener.getOrders().get(0)),
          position,
          isLast && position == activeIndex);
      markers.get(position).setIcon(newIcon);
      markers.get(position).setZIndex(25);
    }
  }

  public void setViewVisible(boolean visible) {
    ViewUtils.setVisible(visible, getView().findViewById(ViewIds.layout_map_container));
  }

  /**
   * Only sets the index; it shows on the next marker refresh or icon update.
   */
  protected void selectIndex(int index) {
    this.selectedIndex = index;
  }

  /**
   * Reapplies the tile layer from settings and records the applied layer for onResume's
   * comparison.
   */
  public void applyMapSettings() {
    MapUtils.updateMapTiles(getActivity(), map, null, null, tileCache);
    savedSettingValue = OrderApp.getPreferences(getActivity()).getLayer();
  }

  /**
   * The button cycles ORDERS to UNIT and UNIT to ORDERS, while UNIT_FREE returns to UNIT.
   */
  private class ModeButtonListener implements View.OnClickListener {

    private void switchToUnitMode() {
      mode = MapMode.UNIT;
      OrderApp.getAnalyticsTracker(getActivity()).onUnitAction(AnalyticsTracker.UnitAction.UNIT);
      Drawable unitIcon = ViewUtils.getTintedDrawable(getActivity(), DrawableIds.ic_unit);
      modeButton.setImageDrawable(unitIcon);
      moveCameraToUnit();
    }

    private void switchToOrdersMode() {
      mode = MapMode.ORDERS;
      OrderApp.getAnalyticsTracker(getActivity()).onUnitAction(AnalyticsTracker.UnitAction.ORDERS);
      Drawable ordersIcon = ViewUtils.getTintedDrawable(getActivity(), DrawableIds.ic_orders);
      modeButton.setImageDrawable(ordersIcon);
      zoomToOrders();
    }

    private void switchToUnitFromFree() {
      mode = MapMode.UNIT;
      OrderApp.getAnalyticsTracker(getActivity()).onUnitAction(AnalyticsTracker.UnitAction.UNIT);
      Drawable unitIcon = ViewUtils.getTintedDrawable(getActivity(), DrawableIds.ic_unit);
      modeButton.setImageDrawable(unitIcon);
      moveCameraToUnit();
    }

    @Override
    public void onClick(View v) {
      switch (mode) {
        case ORDERS:
          switchToUnitMode();
          break;
        case UNIT:
          switchToOrdersMode();
          break;
        case UNIT_FREE:
          switchToUnitFromFree();
          break;
        default:
          break;
      }
    }

  }

  /**
   * selectedIndex is set first because zoomToSelectedOrder reads it; the header padding that
   * zoomToOrders zeroed is restored before the camera moves.
   */
  @Override
  public void highlightOrder(int position) {
    selectedIndex = position;
    updateMarkerIcon(true, position);
    if (map != null) map.setPadding(0, getResources().getDimensionPixelSize(DimenIds.header_height), 0, 0);
    zoomToSelectedOrder();
  }

  /**
   * Fits the camera to all orders with 40 padding, only in ORDERS mode and with a non-empty list;
   * failures, such as animating before the map is laid out, are ignored.
   */
  public void zoomToOrders() {
    final List<Order> orders = listener.getOrders();
    if (orders != null && !orders.isEmpty() && mode == MapMode.ORDERS) {
      final LatLngBounds.Builder builder = new LatLngBounds.Builder();
      for (Order order : orders) {
        // An order's Y is its latitude and X its longitude.
        builder.include(new LatLng(order.getY(), order.getX()));
      }
     try {
        final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(),
            ViewUtils.getMapPadding(getActivity(), 40));
        map.setPadding(0, 0, 0, 0);
        map.animateCamera(update);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * map.clear removes every overlay on the map, the unit marker and route lines included.
   */
  @Override
  public void clearOrders() {
    if (map != null) {
      map.clear();
    }
  }

  /**
   * Centres on the selected order, keeping the zoom above 13 and zooming to 16 otherwise; with
   * selectedIndex -1 or out of range, get throws, the exception is swallowed and the camera stays
   * put.
   */
  protected void zoomToSelectedOrder() {
    try {
      if (mode == MapMode.ORDERS) {
        List<Order> orders = listener.getOrders();
        Order order = orders.get(selectedIndex);

        LatLng orderLatLng = new LatLng(order.getY(), order.getX());

        if (map.getCameraPosition().zoom > 13) {
          map.animateCamera(CameraUpdateFactory.newLatLng(orderLatLng));
        } else {
          map.animateCamera(CameraUpdateFactory.newLatLngZoom(orderLatLng,
                                                              16.0f));
        }
      }
    } catch (Exception ignored) {

    }
  }

  @Override
  public void showOrders(List<Order> orders, boolean sameOrders, boolean isLastRoute) {
    // Routes are redrawn only on the first load or a load of other orders; ordersLoaded is set last
    // so the first call sees false.
    refreshMarkers(!sameOrders || !ordersLoaded);
    onOrdersLoaded(orders, sameOrders, isLastRoute);
    ordersLoaded = true;
  }

  /**
   * With selectedIndex -1 the size check still passes, but updateMarkerIcon ignores -1, so nothing
   * changes.
   */
  @Override
  public void clearSelection() {
    if (markers.size() > selectedIndex) {
      updateMarkerIcon(false, selectedIndex);
      selectedIndex = -1;
    }
  }

  /**
   * Refreshes only once the map is ready and a host listener exists.
   */
  @Override
  public void refreshOrders() {
    if (map != null && listener != null) {
      listener.refreshOrderList();
    }
  }
}
