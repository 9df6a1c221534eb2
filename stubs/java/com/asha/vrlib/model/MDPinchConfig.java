/* Stand-in for the MD360 VR library's pinch settings (a GL renderer's): the zoom range and start. */
package com.asha.vrlib.model;

public class MDPinchConfig {
    private float min, max, defaultValue;

    public MDPinchConfig setMin(float min) {
        this.min = min;
        return this;
    }

    public MDPinchConfig setMax(float max) {
        this.max = max;
        return this;
    }

    public MDPinchConfig setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}
