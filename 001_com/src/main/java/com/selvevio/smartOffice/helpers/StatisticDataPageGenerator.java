package com.selvevio.smartOffice.helpers;
public class StatisticDataPageGenerator {}
