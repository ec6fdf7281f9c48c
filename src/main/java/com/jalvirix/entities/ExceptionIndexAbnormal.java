package com.jalvirix.entities;

/**
 * An abnormal item of a report detail: the same fields as ExceptionIndex, kept in a table of its own.
 */
public class ExceptionIndexAbnormal extends ExceptionIndex {
}
