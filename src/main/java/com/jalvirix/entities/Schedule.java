package com.jalvirix.entities;

/**
 * A doctor's schedule entry.
 */
public class Schedule {
}
