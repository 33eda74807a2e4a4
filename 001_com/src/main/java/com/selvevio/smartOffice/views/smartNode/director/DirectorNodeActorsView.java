package com.selvevio.smartOffice.views.smartNode.director;
public class DirectorNodeActorsView {}
