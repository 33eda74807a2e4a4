package com.selvevio.smartOffice.controller;
public class DataPointsConfiguration {}
