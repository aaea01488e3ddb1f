/* Stand-in for the Google Maps renderer of the Play services app (not rebuilt here): a plain view that
 * keeps the markers, polylines and camera it is given; a touch at (x, y) is reported as the LatLng under it
 * by a plain projection around the camera target. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final float TOUCH_SLOP_PX = 40;
    final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        hideInfoWindow();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::showInfoWindow);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Jumps at once and calls onFinish before returning, ignoring the duration, whereas the SDK
     * animates and calls back later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    /**
     * Does nothing, so no my-location dot is drawn.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private double pixelsPerDegree() {
        // A linear scale, not Web Mercator. Zoom 2 gives 256*4/360, about 2.84 px per degree, so a
        // point 100 px right of centre is about 35.2° east. Latitude is never stretched toward the
        // poles.
        return 256 * Math.pow(2, zoom) / 360;
    }

    /** The point under (x, y): a plain projection around the camera target. */
    public LatLng fromScreen(float x, float y) {
        double scale = pixelsPerDegree();
        return new LatLng(target.latitude - (y - view.getHeight() / 2f) / scale,
                target.longitude + (x - view.getWidth() / 2f) / scale);
    }

    float[] toScreen(LatLng p) {
        double scale = pixelsPerDegree();
        return new float[]{(float) (view.getWidth() / 2f + (p.longitude - target.longitude) * scale),
                (float) (view.getHeight() / 2f - (p.latitude - target.latitude) * scale)};
    }

    /** A tap: on a marker it goes to the marker listener (or opens its info window), else to the map. */
    void onTap(float x, float y) {
        for (Marker marker : markers) {
            float[] s = toScreen(marker.getPosition());
            if (Math.hypot(s[0] - x, s[1] - y) <= TOUCH_SLOP_PX) {
                // When the listener is missing or returns false, this only opens the info window
                // and leaves the camera still, whereas the SDK also moves the camera to the
                // marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        marker.setInfoWindowShown(true);
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        if (window == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(Color.WHITE);
            window = title;
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoWindow = window;
        // The info window is a live view pinned at top centre, not an image drawn above the marker
        // as the SDK renders it.
        view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    private void hideInfoWindow() {
        for (Marker marker : markers) marker.setInfoWindowShown(false);
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
    }

    public final class MapView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
        }

        public GoogleMap getMap() {
            return GoogleMap.this;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // There is no panning or pinch zoom: every touch that ends is taken as a tap at its up
            // point.
            if (event.getAction() == MotionEvent.ACTION_UP) onTap(event.getX(), event.getY());
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(6);
            for (Polyline line : polylines) {
                for (int i = 1; i < line.getPoints().size(); i++) {
                    float[] a = toScreen(line.getPoints().get(i - 1)), b = toScreen(line.getPoints().get(i));
                    canvas.drawLine(a[0], a[1], b[0], b[1], paint);
                }
            }
            paint.setColor(Color.RED);
            for (Marker marker : markers) {
                float[] s = toScreen(marker.getPosition());
                canvas.drawCircle(s[0], s[1], 16, paint);
            }
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
