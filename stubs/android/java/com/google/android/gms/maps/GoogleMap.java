// Stand-in for the Maps SDK's com.google.android.gms.maps.GoogleMap (play-services-maps). Keeps the
// camera, markers, lines and tile layers the app adds and draws them plainly on its own view: a
// background per map type with the tile grid, lines, then markers (each group in z-index order);
// tile layers are kept but fetch and draw no tiles. Dragging pans, a tap hits the topmost marker
// or the map, a long press reports the point. Camera moves are applied at once, without animation.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** Background colour per map type. */
    private static final int[] BACKGROUNDS = {0xffeeeeee, 0xfff2efe9, 0xff34422f, 0xffdfe6cc, 0xff34422f};

    public interface OnMarkerClickListener {
        /** True when the click was handled; otherwise the map centres on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Kept for the real map's info windows; the stand-in shows none. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final View view;
    final float density;
    LatLng target = new LatLng(0, 0);
    float zoom = MIN_ZOOM;
    int padLeft, padTop, padRight, padBottom;
    private int mapType = MAP_TYPE_NORMAL;
    private int nextMarkerId;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> lines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(Context context) {
        view = new MapSurface(context);
        density = context.getResources().getDisplayMetrics().density;
        redraw = view::invalidate;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        view.invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, 0);
    }

    /** Moves the camera at once; throws IllegalStateException for bounds while the view has no size. */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds != null) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            double west = Projection.worldX(update.bounds.southwest.longitude);
            double east = Projection.worldX(update.bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = Projection.worldY(update.bounds.northeast.latitude);
            double south = Projection.worldY(update.bounds.southwest.latitude);
            double width = Math.max(1, view.getWidth() - padLeft - padRight - 2 * update.padding);
            double height = Math.max(1, view.getHeight() - padTop - padBottom - 2 * update.padding);
            double tile = 256 * density;
            double fit = Math.min(width / ((east - west) * tile), height / ((south - north) * tile));
            zoom = clampZoom((float) (Math.log(fit) / Math.log(2)));
            target = Projection.fromWorld((west + east) / 2, (north + south) / 2);
        } else {
            if (update.target != null) {
                target = update.target;
            }
            zoom = clampZoom(Float.isNaN(update.zoom) ? zoom + update.zoomBy : update.zoom);
        }
        // The camera jumps and the listener runs inside this call; the Maps SDK animates the move
        // and reports the change afterwards.
        cameraChanged();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers, redraw);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, lines, redraw);
        lines.add(line);
        view.invalidate();
        return line;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, redraw);
        tileOverlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    /** Removes every marker, line and tile layer. */
    public void clear() {
        markers.clear();
        lines.clear();
        tileOverlays.clear();
        view.invalidate();
    }

    /**
     * A fixed range here; in the Maps SDK the zoom limits depend on the place and the map type.
     */
    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }

    private void cameraChanged() {
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(getCameraPosition());
        }
    }

    private final class MapSurface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint gridPaint = new Paint();
        private final GestureDetector gestures;
        private Bitmap defaultIcon;

        MapSurface(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(0x22000000);
            // These gestures only pan, tap and long-press, and never read uiSettings. The Maps SDK
            // also zooms by pinch and double tap, and honours the UiSettings gesture switches.
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    Projection projection = getProjection();
                    target = projection.fromScreen(projection.centerX + dx, projection.centerY + dy);
                    cameraChanged();
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    tap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (mapLongClickListener != null) {
                        mapLongClickListener.onMapLongClick(getProjection().fromScreen(e.getX(), e.getY()));
                    }
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            gestures.onTouchEvent(event);
            return true;
        }

        private void tap(float x, float y) {
            Projection projection = getProjection();
            List<Marker> sorted = sortedMarkers();
            for (int i = sorted.size() - 1; i >= 0; i--) {
                Marker marker = sorted.get(i);
                if (iconRect(marker.getOptions(), projection).contains(x, y)) {
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                        // Only centres the map; the Maps SDK's default also opens the marker's
                        // info window.
                        target = marker.getPosition();
                        cameraChanged();
                    }
                    return;
                }
            }
            if (mapClickListener != null) {
                mapClickListener.onMapClick(projection.fromScreen(x, y));
            }
        }

        private List<Marker> sortedMarkers() {
            List<Marker> sorted = new ArrayList<>(markers);
            sorted.sort(Comparator.comparingDouble(marker -> marker.getOptions().getZIndex()));
            return sorted;
        }

        private Bitmap icon(MarkerOptions options) {
            if (options.getIcon() != null) {
                return options.getIcon().getBitmap();
            }
            if (defaultIcon == null) {
                int size = Math.round(24 * density);
                defaultIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
                pin.setColor(0xffe53935);
                new Canvas(defaultIcon).drawCircle(size / 2f, size / 2f, size / 2f, pin);
            }
            return defaultIcon;
        }

        private RectF iconRect(MarkerOptions options, Projection projection) {
            Bitmap icon = icon(options);
            float left = (float) projection.screenX(options.getPosition()) - options.getAnchorU() * icon.getWidth();
            float top = (float) projection.screenY(options.getPosition()) - options.getAnchorV() * icon.getHeight();
            return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // MAP_TYPE_NONE still gets a background and a grid here, whereas the Maps SDK shows no
            // base map for it.
            canvas.drawColor(BACKGROUNDS[mapType >= 0 && mapType < BACKGROUNDS.length ? mapType : MAP_TYPE_NORMAL]);
            Projection projection = getProjection();
            drawGrid(canvas, projection);

            List<Polyline> sortedLines = new ArrayList<>(lines);
            sortedLines.sort(Comparator.comparingDouble(line -> line.getOptions().getZIndex()));
            for (Polyline line : sortedLines) {
                PolylineOptions options = line.getOptions();
                Path path = new Path();
                for (LatLng point : options.getPoints()) {
                    float x = (float) projection.screenX(point);
                    float y = (float) projection.screenY(point);
                    if (path.isEmpty()) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                linePaint.setColor(options.getColor());
                linePaint.setStrokeWidth(options.getWidth());
                canvas.drawPath(path, linePaint);
            }

            for (Marker marker : sortedMarkers()) {
                MarkerOptions options = marker.getOptions();
                RectF rect = iconRect(options, projection);
                canvas.save();
                canvas.rotate(options.getRotation(), rect.left + options.getAnchorU() * rect.width(),
                        rect.top + options.getAnchorV() * rect.height());
                canvas.drawBitmap(icon(options), rect.left, rect.top, paint);
                canvas.restore();
            }
        }

        /** The tile grid at the nearest whole zoom, scaled to the camera's zoom. */
        private void drawGrid(Canvas canvas, Projection projection) {
            int tileZoom = Math.round(zoom);
            int count = 1 << tileZoom;
            double size = projection.scale / count;
            double worldLeft = projection.centerX - Projection.worldX(target.longitude) * projection.scale;
            double worldTop = projection.centerY - Projection.worldY(target.latitude) * projection.scale;
            int firstX = (int) Math.floor(-worldLeft / size);
            int lastX = (int) Math.floor((getWidth() - worldLeft) / size);
            int firstY = Math.max(0, (int) Math.floor(-worldTop / size));
            int lastY = Math.min(count - 1, (int) Math.floor((getHeight() - worldTop) / size));
            for (int y = firstY; y <= lastY; y++) {
                for (int x = firstX; x <= lastX; x++) {
                    float left = (float) (worldLeft + x * size);
                    float top = (float) (worldTop + y * size);
                    RectF rect = new RectF(left, top, (float) (left + size), (float) (top + size));
                    canvas.drawRect(rect, gridPaint);
                }
            }
        }
    }
}
