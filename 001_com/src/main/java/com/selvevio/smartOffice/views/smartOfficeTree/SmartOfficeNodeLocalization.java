package com.selvevio.smartOffice.views.smartOfficeTree;
public class SmartOfficeNodeLocalization {}
