/*
 * A section header entry: isSection is always true, and the title, empty by default, is fixed at
 * construction.
 */
package com.fenrinia.rtspplayer3;

public class VideoSection implements VideoList {
    private String title;

    public VideoSection(){
        title = "";
    }

    public VideoSection(String message){
        title = message;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public String getTitle(){
        return title;
    }
}
