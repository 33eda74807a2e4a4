package com.selvevio.smartOffice.model.smartStatistics;
public class HistoryDashboardDetail {}
