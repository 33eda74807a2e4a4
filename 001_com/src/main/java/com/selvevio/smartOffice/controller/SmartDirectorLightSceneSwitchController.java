package com.selvevio.smartOffice.controller;
public class SmartDirectorLightSceneSwitchController {}
