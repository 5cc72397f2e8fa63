/*
 * Callback pair signalling that a menu opens or closes.
 */
package com.valtefen.reporting;

interface MenuClickedListener {
    void onOpenMenu();

    void onCloseMenu();
}
