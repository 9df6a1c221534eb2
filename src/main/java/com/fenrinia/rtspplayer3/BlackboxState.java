/*
 * Holds one snapshot of device status readings, set only through a constructor and read back
 * through getters. No setters exist, so a changed reading means building a new instance.
 */
package com.fenrinia.rtspplayer3;

public class BlackboxState {
    /**
     * Voltage and co2Value are the only float fields; every other reading except version is an
     * int.
     */
    private float voltage;
    private int cutOffVoltage;
    private int speakerState;
    private int micState;
    private String version;
    private int gpsState;
    private int nightVision;
    private int wifiOffTime;
    private int powerOffTime;
    private int gpsCycle;
    private int sensitivity;
    private int lteState;
    private int iotState;
    private float co2Value;
    private int cameraState;

    /**
     * Default snapshot with every number zero and version empty rather than null.
     */
    public BlackboxState() {
        this.voltage = 0.0f;
        this.cutOffVoltage = 0;
        this.speakerState = 0;
        this.micState = 0;
        this.version = "";
        this.gpsState = 0;
        this.nightVision = 0;
        this.wifiOffTime = 0;
        this.powerOffTime = 0;
        this.gpsCycle = 0;
        this.sensitivity = 0;
        this.lteState = 0;
        this.iotState = 0;
        this.co2Value = 0.0f;
        this.cameraState = 0;
    }

    /**
     * Arguments are assigned in the same order as the fields. Many neighbouring int parameters
     * mean a swapped pair still compiles. Version is stored as given, with no null check.
     */
    public BlackboxState(float voltage, int cutOffVoltage, int speakerState, int micState,
                         String version, int gpsState, int nightVision, int wifiOffTime,
                         int powerOffTime, int gpsCycle, int sensitivity, int lteState, int iotState,
                         float co2Value, int cameraState) {
        this.voltage = voltage;
        this.cutOffVoltage = cutOffVoltage;
        this.speakerState = speakerState;
        this.micState = micState;
        this.version = version;
        this.gpsState = gpsState;
        this.nightVision = nightVision;
        this.wifiOffTime = wifiOffTime;
        this.powerOffTime = powerOffTime;
        this.gpsCycle = gpsCycle;
        this.sensitivity = sensitivity;
        this.lteState = lteState;
        this.iotState = iotState;
        this.co2Value = co2Value;
        this.cameraState = cameraState;
    }

    public float getVoltage() { return voltage; }

    public int getCutOffVoltage() { return cutOffVoltage; }

    public int getSpeakerState() { return speakerState; }

    public int getMicState() { return micState; }

    public String getVersion() { return version; }

    public int getGpsState() { return gpsState; }

    public int getNightVision() { return nightVision; }

    public int getWifiOffTime() { return wifiOffTime; }

    public int getPowerOffTime() { return powerOffTime; }

    public int getGpsCycle() { return gpsCycle; }

    public int getSensitivity() { return sensitivity; }

    public int getLteState() { return lteState; }

    public int getIotState() { return iotState; }

    public float getCo2Value() { return co2Value; }

    public int getCameraState() { return cameraState; }
}
