package com.jalvirix.ui.adapter;

/**
 * QueryTypeActivity only declares a field of this type and never sets or reads it (its query types
 * are fixed views in its layout), so the type has no members.
 */
public class QueryTypeAdapter {
}
