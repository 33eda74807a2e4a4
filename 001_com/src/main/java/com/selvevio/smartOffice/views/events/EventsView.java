package com.selvevio.smartOffice.views.events;
public class EventsView {}
