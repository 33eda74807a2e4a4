package com.selvevio.smartOffice.views.smartOfficeTopology;
public class SmartTopologyView {}
