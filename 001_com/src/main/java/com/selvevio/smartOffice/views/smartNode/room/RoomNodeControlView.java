package com.selvevio.smartOffice.views.smartNode.room;
public class RoomNodeControlView {}
