package com.bridania.master.proximity.models;

public class Rule extends ProximityBaseModel {
}
