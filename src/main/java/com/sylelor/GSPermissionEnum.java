/*
 * Request codes for permission prompts. valueOf(int) maps a code back to its constant by ordinal,
 * returning NONE for any code outside 0 to 5.
 */
package com.sylelor;

public enum GSPermissionEnum {
    NONE,
    RECORD_AUDIO,
    SMS_ASK,
    SMS_SDK_MIMOPAY,
    SMS_SDK_CODAPAY,
    READ_PHONE_STATE;

    public static GSPermissionEnum valueOf(int requestCode) {
        try {
            return values()[requestCode];
        } catch (ArrayIndexOutOfBoundsException e) {
            return NONE;
        }
    }
}
