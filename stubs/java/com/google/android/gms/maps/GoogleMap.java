/*
 * Stand-in for Google Maps' GoogleMap, which needs Google Play services. It keeps the markers, the
 * lines and the camera that it is given and draws them plainly: a dot for each marker and the
 * lines between their points, placed around the camera's centre at the camera's zoom (256 pixels
 * for the whole world at zoom 0), on a plain background.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final View view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera = new CameraUpdate(new LatLng(0, 0), 0);
    private OnMapLoadedCallback loadedCallback;

    GoogleMap(View view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The callback runs once, after the map has next been drawn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        view.invalidate();
    }

    void draw(Canvas canvas, int width, int height, float density) {
        canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
        double pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
        float centreX = width / 2f, centreY = height / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1), centreX, pixelsPerDegree), y(points.get(i - 1), centreY, pixelsPerDegree),
                        x(points.get(i), centreX, pixelsPerDegree), y(points.get(i), centreY, pixelsPerDegree), paint);
            }
        }
        for (MarkerOptions marker : markers) {
            paint.setColor(marker.getIcon().getColor());
            canvas.drawCircle(x(marker.getPosition(), centreX, pixelsPerDegree), y(marker.getPosition(), centreY, pixelsPerDegree),
                    6 * density, paint);
        }
        if (loadedCallback != null) {
            OnMapLoadedCallback callback = loadedCallback;
            loadedCallback = null;
            callback.onMapLoaded();
        }
    }

    private float x(LatLng point, float centreX, double pixelsPerDegree) {
        return (float) (centreX + (point.longitude - camera.target.longitude) * pixelsPerDegree);
    }

    private float y(LatLng point, float centreY, double pixelsPerDegree) {
        return (float) (centreY - (point.latitude - camera.target.latitude) * pixelsPerDegree);
    }
}
