// Stand-in for Facebook's Audience Network ad SDK, which no registry serves here: no ad ever loads.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    /**
     * Takes a message only; the SDK's AdError also carries an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
