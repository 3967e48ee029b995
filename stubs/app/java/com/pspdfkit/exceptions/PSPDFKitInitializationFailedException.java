// Stand-in for the PDF SDK (a renderer, not served here): the failure its viewer start may report.
package com.pspdfkit.exceptions;

public class PSPDFKitInitializationFailedException extends RuntimeException {
    public PSPDFKitInitializationFailedException(String message) {
        super(message);
    }
}
