package com.selvevio.smartOffice.model.smartDevices;
public class ReportPoint {}
