/*
 * Holds one matched device record: a record index, the device index and number, the user's index
 * and email, and a registration time. Three constructors fill it: one with defaults, one with
 * explicit values and the current time, and one with explicit values and a time string in
 * yyyy-MM-dd HH:mm:ss form.
 */
package com.fenrinia.rtspplayer3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MatchBlackbox {
    private int idx;
    private int hwIDX;
    private int userIDX;
    private String userEmail;
    private String hwNumber;
    private Date regDate;

    /**
     * Uses zeros, empty strings and the current time, so a freshly built object returns no null
     * from its getters.
     */
    public MatchBlackbox() {
        idx = 0;
        hwIDX = 0;
        userIDX = 0;
        userEmail = "";
        hwNumber = "";
        regDate = new Date();
    }

    public MatchBlackbox(int idx, int hwIdx, int userIdx, String userEmail, String hwNumber) {
        this.idx = idx;
        this.hwIDX = hwIdx;
        this.userIDX = userIdx;
        this.userEmail = userEmail;
        this.hwNumber = hwNumber;
        this.regDate =  new Date();
    }

    /**
     * A string that fails to parse falls back to the current time. Text after the seconds is
     * ignored by the parse, and the default time zone applies.
     */
    public MatchBlackbox(int idx, int hwIdx, int userIdx, String userEmail, String hwNumber, String reg_date) {
        this.idx = idx;
        this.hwIDX = hwIdx;
        this.userIDX = userIdx;
        this.userEmail = userEmail;
        this.hwNumber = hwNumber;
        try {
            this.regDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reg_date);
        } catch (ParseException e) {
            this.regDate =  new Date();
        }
    }

    /**
     * No setters exist for idx or regDate, so both stay as set by the constructor.
     */
    public void setHwIDX(int hwIdx) {
        this.hwIDX = hwIdx;
    }
    public void setUserIDX(int userIdx) {
        this.userIDX = userIdx;
    }
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
    public void setHwNumber(String hwNumber) {
        this.hwNumber = hwNumber;
    }

    public int getIdx() {
        return idx;
    }
    public int getHwIDX() {
        return hwIDX;
    }
    public int getUserIDX() {
        return userIDX;
    }
    public String getUserEmail() {
        return userEmail;
    }
    public String getHwNumber() {
        return hwNumber;
    }
    public Date getRegDate() {
        return regDate;
    }
}
