/*
 * Holds a title string and an int icon value set at construction.
 */
package ru.jalmetia.airtravel.dummy;

public class NavigationModel {

    public String title;
    public int icon;

    public NavigationModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
