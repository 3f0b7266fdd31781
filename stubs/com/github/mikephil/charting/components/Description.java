// Stand-in for the MPAndroidChart chart description text.
package com.github.mikephil.charting.components;

public class Description {

    /**
     * Empty by default here; MPAndroidChart's default is "Description Label".
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
