package com.selvevio.smartOffice.controller.smartStatistics;
public class DashboardController {}
