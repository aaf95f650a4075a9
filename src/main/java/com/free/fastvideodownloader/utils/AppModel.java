/*
 * Carries the two app settings, a live flag and a text box hint, as a bean that Firebase fills
 * from a database child through its no-argument constructor and setters.
 */
package com.free.fastvideodownloader.utils;

public class AppModel {

    private boolean is_app_live;
    private String textbox_hint;

    public AppModel(boolean is_app_live, String textbox_hint) {
        this.is_app_live = is_app_live;
        this.textbox_hint = textbox_hint;
    }

    public AppModel(boolean is_app_live) {
        this.is_app_live = is_app_live;
    }

    /**
     * Leaves is_app_live at its default of false.
     */
    public AppModel(String textbox_hint) {
        this.textbox_hint = textbox_hint;
    }

    public AppModel() {
    }

    public boolean isIs_app_live() {
        return is_app_live;
    }

    public void setIs_app_live(boolean is_app_live) {
        this.is_app_live = is_app_live;
    }

    public String getTextbox_hint() {
        return textbox_hint;
    }

    public void setTextbox_hint(String textbox_hint) {
        this.textbox_hint = textbox_hint;
    }
}
