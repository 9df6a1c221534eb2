/*
 * Stand-in for the MD360 VR library (com.asha.vrlib), a GL renderer that these machines cannot
 * run. It renders nothing: build finds the view that it is given, keeps the builder's settings,
 * and, once that view is attached, hands the player a Surface through the asVideo callback, as the
 * library does once its GL surface is ready; notifyPlayerChanged hands the same Surface to a new
 * player. Taps on the view reach the gesture listener, and a motion mode on a device without a
 * rotation sensor is refused through the not-support callback.
 */
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.model.MDPinchConfig;

public class MDVRLibrary {
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    public interface IGestureListener {
        void onClick(MotionEvent e);
    }

    private final Builder config;
    private int interactiveMode;
    private float textureWidth, textureHeight;
    /**
     * onResume and onPause only set this flag in this stub; the library's own onResume and onPause
     * also resume and pause its GL view and its motion sensors.
     */
    private boolean resumed;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    private MDVRLibrary(Builder builder, View view) {
        config = builder;
        switchInteractiveMode(builder.activity, builder.interactiveMode);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && config.gestureListener != null) {
                    config.gestureListener.onClick(event);
                }
                // Every touch is consumed here and only ACTION_UP reaches the gesture listener;
                // the pinchEnabled and pinchConfig settings are stored but never read, so pinch
                // zoom never happens in this stub.
                return true;
            }
        });
        view.post(new Runnable() {
            @Override
            public void run() {
                surfaceTexture = new SurfaceTexture(0);
                surface = new Surface(surfaceTexture);
                notifyPlayerChanged();
            }
        });
    }

    public void notifyPlayerChanged() {
        if (surface != null && config.surfaceReadyCallback != null) {
            config.surfaceReadyCallback.onSurfaceReady(surface);
        }
    }

    public void onTextureResize(float width, float height) {
        textureWidth = width;
        textureHeight = height;
    }

    public void switchInteractiveMode(Activity activity, int mode) {
        boolean motion = mode == INTERACTIVE_MODE_MOTION || mode == INTERACTIVE_MODE_MOTION_WITH_TOUCH;
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (motion && (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null)) {
            if (config.notSupportCallback != null) {
                config.notSupportCallback.onNotSupport(mode);
            }
            return;
        }
        interactiveMode = mode;
    }

    public void onResume(Context context) {
        resumed = true;
    }

    public void onPause(Context context) {
        resumed = false;
    }

    public void onDestroy() {
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            surface = null;
        }
    }

    public static class Builder {
        private final Activity activity;
        private int displayMode;
        private int interactiveMode;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private MD360DirectorFactory directorFactory;
        private INotSupportCallback notSupportCallback;
        private IGestureListener gestureListener;
        private boolean pinchEnabled;
        private MDPinchConfig pinchConfig;
        private BarrelDistortionConfig barrelDistortionConfig;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceReadyCallback = callback;
            return this;
        }

        public Builder directorFactory(MD360DirectorFactory factory) {
            directorFactory = factory;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            notSupportCallback = callback;
            return this;
        }

        public Builder listenGesture(IGestureListener listener) {
            gestureListener = listener;
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            pinchEnabled = enabled;
            return this;
        }

        public Builder pinchConfig(MDPinchConfig config) {
            pinchConfig = config;
            return this;
        }

        public Builder barrelDistortionConfig(BarrelDistortionConfig config) {
            barrelDistortionConfig = config;
            return this;
        }

        public MDVRLibrary build(int glViewId) {
            return new MDVRLibrary(this, activity.findViewById(glViewId));
        }
    }
}
