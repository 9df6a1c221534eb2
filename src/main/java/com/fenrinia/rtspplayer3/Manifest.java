/*
 * Exposes one permission name string as a constant, inside a nested permission class.
 */
package com.fenrinia.rtspplayer3;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.fenrinia.rtspplayer3.permission.C2D_MESSAGE";
  }
}
