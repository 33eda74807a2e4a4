package com.selvevio.smartOffice.views.smartNode.building;
public class BuildingSummaryView {}
