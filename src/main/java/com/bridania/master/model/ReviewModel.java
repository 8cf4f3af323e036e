package com.bridania.master.model;

/**
 * A review of a vendor or of an event.
 */
public interface ReviewModel {
}
