/* Stand-in for the MD360 VR library's camera director (a GL renderer's): it keeps its eye and pitch. */
package com.asha.vrlib;

public class MD360Director {
    private final float eyeX, eyeY, pitch;

    private MD360Director(Builder builder) {
        eyeX = builder.eyeX;
        eyeY = builder.eyeY;
        pitch = builder.pitch;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private float eyeX, eyeY, pitch;

        public Builder setEyeX(float eyeX) {
            this.eyeX = eyeX;
            return this;
        }

        public Builder setEyeY(float eyeY) {
            this.eyeY = eyeY;
            return this;
        }

        public Builder setPitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public MD360Director build() {
            return new MD360Director(this);
        }
    }
}
