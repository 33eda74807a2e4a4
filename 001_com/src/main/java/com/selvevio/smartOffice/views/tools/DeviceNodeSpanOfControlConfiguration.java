package com.selvevio.smartOffice.views.tools;
public class DeviceNodeSpanOfControlConfiguration {}
