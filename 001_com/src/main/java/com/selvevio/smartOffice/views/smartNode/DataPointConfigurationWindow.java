package com.selvevio.smartOffice.views.smartNode;
public class DataPointConfigurationWindow {}
