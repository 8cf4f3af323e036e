package com.bridania.master.proximity.models;

public class Group extends ProximityBaseModel {
}
