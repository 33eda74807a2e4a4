/*
 * Embeddable display settings for a density plot, stored as columns of the embedding entity. Three
 * colors are each paired by prefix with a gradient offset, and there is one radius. DensityPlot
 * reads these getters when building its JSON and applies its own defaults only when the whole
 * configuration is null. A fresh instance therefore starts with zero offsets and radius and null
 * colors, and these pass through without being defaulted.
 */
package com.selvevio.smartOfficeWeb.model.densityPlots;

import javax.persistence.Embeddable;

@Embeddable
public class DensityPlotPointConfiguration {

    public DensityPlotPointConfiguration() {

    }

    private String fColor;

    /**
     * Float offsets are promoted to double when DensityPlot writes them, so values such as 0.1f
     * appear with float rounding in the JSON.
     */
    private float fGradientOffset;

    private String sColor;

    private float sGradientOffset;

    private String tColor;

    private float tGradientOffset;

    /**
     * Primitive int, so it is 0 unless set; DensityPlot's fallback of 100 applies only when no
     * configuration exists at all.
     */
    private int radius;

    public String getfColor() {
        return fColor;
    }

    public void setfColor(String fColor) {
        this.fColor = fColor;
    }

    public String getsColor() {
        return sColor;
    }

    public void setsColor(String sColor) {
        this.sColor = sColor;
    }

    public String gettColor() {
        return tColor;
    }

    public void settColor(String tColor) {
        this.tColor = tColor;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public float getfGradientOffset() {
        return fGradientOffset;
    }

    public void setfGradientOffset(float fGradientOffset) {
        this.fGradientOffset = fGradientOffset;
    }

    public float getsGradientOffset() {
        return sGradientOffset;
    }

    public void setsGradientOffset(float sGradientOffset) {
        this.sGradientOffset = sGradientOffset;
    }

    public float gettGradientOffset() {
        return tGradientOffset;
    }

    public void settGradientOffset(float tGradientOffset) {
        this.tGradientOffset = tGradientOffset;
    }
}
