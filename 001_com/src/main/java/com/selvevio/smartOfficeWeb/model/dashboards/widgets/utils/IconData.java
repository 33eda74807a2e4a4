package com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils;

import javax.persistence.Embeddable;

/**
 * The icon of a widget: the icon's name and icon set prefix, and its size. Embedded into the
 * owning widget's table.
 */
@Embeddable
public class IconData {

    private String name;
    private String prefix;
    /**
     * Width and height default to 0 and are sent unchanged. Name and prefix may be null here.
     */
    private int width;
    private int height;

    public IconData() {}

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPrefix() { return prefix; }

    public void setPrefix(String prefix) { this.prefix = prefix; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }
}
