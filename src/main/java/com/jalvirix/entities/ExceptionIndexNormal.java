package com.jalvirix.entities;

/**
 * A normal item of a report detail: the same fields as ExceptionIndex, kept in a table of its own.
 */
public class ExceptionIndexNormal extends ExceptionIndex {
}
