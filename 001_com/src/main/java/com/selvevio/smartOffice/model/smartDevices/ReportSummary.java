package com.selvevio.smartOffice.model.smartDevices;
public class ReportSummary {}
