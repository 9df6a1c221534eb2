/* Stand-in for the MD360 VR library's director factory (a GL renderer's): the app supplies the directors. */
package com.asha.vrlib;

public abstract class MD360DirectorFactory {
    public abstract MD360Director createDirector(int index);
}
