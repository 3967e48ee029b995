/*
 * Scroll mode setting; parcelled by ordinal, so constant order matters.
 */
package com.pspdfkit.configuration.activity;

public enum PageScrollMode {
    PER_PAGE, CONTINUOUS
}
