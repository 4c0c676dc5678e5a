/*
 * Counts elapsed time, one second per call to advanceAndFormat, and returns it as zero-padded
 * "HH:MM:SS" text. It also stores the total in seconds in a static field that every instance
 * shares; for example, 01:00:00 stores 3600.
 */
package com.elvoria.nearby.timer;

public final class ElapsedClock {
    public static long elapsedSeconds = 0;
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;
    private String hoursText = "";
    private String minutesText = "";
    private String secondsText = "";

    public final String advanceAndFormat() {
        // Seconds and then minutes each carry at 60 before formatting, so from 00:59:59 the next
        // call gives 01:00:00, and the very first call returns 00:00:01.
        seconds++;
        if (seconds >= 60) {
            seconds = 0;
            minutes++;
        }
        if (seconds < 10) {
            secondsText = "0" + seconds;
        } else {
            secondsText = seconds + "";
        }

        if (minutes >= 60) {
            minutes = 0;
            hours++;
        }
        if (minutes < 10) {
            minutesText = "0" + minutes;
        } else {
            minutesText = minutes + "";
        }
        if (hours < 10) {
            hoursText = "0" + hours;
        } else {
            hoursText = hours + "";
        }
        elapsedSeconds = hours * 60 * 60 + minutes * 60 + seconds;
        return hoursText + ":" + minutesText + ":" + secondsText;
    }
}
