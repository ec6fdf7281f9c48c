/*
 * A callback that receives a flag, a count and a category string.
 */
package com.jalvirix.listener;

public interface CategoryRefreshListener {
    void onCategoryRefresh(boolean tooMuch, int countLabel, String category);
}
