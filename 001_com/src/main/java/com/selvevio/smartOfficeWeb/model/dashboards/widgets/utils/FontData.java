package com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils;

import javax.persistence.Embeddable;

/**
 * Font of a widget text: size and the bold, italics and underline switches. Embedded into the
 * owning widget's table.
 */
@Embeddable
public class FontData {

    /**
     * A new font has size 0 with every switch off. The label widget sends these values as they
     * are.
     */
    private int fontSize;
    private boolean bold;
    private boolean italics;
    private boolean underline;

    public FontData() {}

    public int getFontSize() { return fontSize; }

    public void setFontSize(int fontSize) { this.fontSize = fontSize; }

    public boolean isBold() { return bold; }

    public void setBold(boolean bold) { this.bold = bold; }

    public boolean isItalics() { return italics; }

    public void setItalics(boolean italics) { this.italics = italics; }

    public boolean isUnderline() { return underline; }

    public void setUnderline(boolean underline) { this.underline = underline; }
}
