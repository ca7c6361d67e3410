/*
 * Stand-in for the Facebook SDK's CallbackManager, which no registry here serves.
 * Callbacks are registered with it only through SDK calls the app does not make, so it
 * handles no activity result.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
