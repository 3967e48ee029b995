/*
 * Callback for a list item's favorite action, identified by item position.
 */
package com.soldenor.aconexmobileandroid.interfaces;

public interface OnFavoriteClick {
    void onAddToFavorite(int position);

    void onRemoveFromFavorite(int position);
}
