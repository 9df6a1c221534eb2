/*
 * Stand-in for Google Maps' MapView, which needs Google Play services: a plain View that keeps its
 * GoogleMap and draws what the app puts on it (see GoogleMap) on a plain background.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /** The stand-in holds nothing beyond its view, so there is nothing to release. */
    public void onDestroy() {
    }

    /** Answers on the main thread, as the map library does once its map is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
    }
}
