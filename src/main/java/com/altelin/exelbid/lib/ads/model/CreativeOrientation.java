/*
 * Maps the orientation header to a creative orientation. A null header is handled because each
 * comparison calls equalsIgnoreCase on the literal; for example "P" gives PORTRAIT.
 */
package com.altelin.exelbid.lib.ads.model;

public enum CreativeOrientation {
    PORTRAIT,
    LANDSCAPE,
    DEVICE;

    /**
     * "p" is portrait, "l" landscape; anything else, or no header, follows the device.
     */
    public static CreativeOrientation fromHeader(String orientation) {
        if ("p".equalsIgnoreCase(orientation)) {
            return PORTRAIT;
        }
        if ("l".equalsIgnoreCase(orientation)) {
            return LANDSCAPE;
        }
        return DEVICE;
    }
}
