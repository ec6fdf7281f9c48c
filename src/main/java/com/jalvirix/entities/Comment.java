package com.jalvirix.entities;

/**
 * A comment on a doctor.
 */
public class Comment {
}
