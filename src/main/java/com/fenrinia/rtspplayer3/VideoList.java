/*
 * Lets list entries report their title and whether they are section headers.
 */
package com.fenrinia.rtspplayer3;

public interface VideoList {

    public String getTitle();

    public boolean isSection();
}
