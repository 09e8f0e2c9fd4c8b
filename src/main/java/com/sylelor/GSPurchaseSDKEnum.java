/*
 * Lists the game's payment SDKs, with lookup from an int payment type by ordinal.
 */
package com.sylelor;

public enum GSPurchaseSDKEnum {
    NONE,
    UPOINT,
    XLAIRTIME,
    INDOSAT,
    TRI;

    /**
     * Payment types are ordinals, as GSPermissionEnum's request codes are. Out-of-range types give
     * NONE.
     */
    public static GSPurchaseSDKEnum valueOf(int type) {
        try {
            // Negative types throw the same exception and also give NONE. For example, 2 gives
            // XLAIRTIME and 7 gives NONE.
            return values()[type];
        } catch (ArrayIndexOutOfBoundsException e) {
            return NONE;
        }
    }
}
