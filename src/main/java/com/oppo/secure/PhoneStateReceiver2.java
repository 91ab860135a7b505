package com.oppo.secure;

/**
 * Finishes the password setting screen once the phone is idle again.
 */
final class PhoneStateReceiver2 extends PhoneStateReceiver {

    PhoneStateReceiver2(SetAndCheckPasswordActivity activity) {
        super(activity);
    }
}
