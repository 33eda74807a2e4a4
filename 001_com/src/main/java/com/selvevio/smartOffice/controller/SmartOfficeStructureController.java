package com.selvevio.smartOffice.controller;
public class SmartOfficeStructureController {}
