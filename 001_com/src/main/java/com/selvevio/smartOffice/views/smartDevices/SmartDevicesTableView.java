package com.selvevio.smartOffice.views.smartDevices;
public class SmartDevicesTableView {}
