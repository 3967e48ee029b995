/*
 * Page fit setting; parcelled by ordinal, so constant order matters.
 */
package com.pspdfkit.configuration.activity;

public enum PageFitMode {
    FIT_TO_SCREEN, FIT_TO_WIDTH
}
