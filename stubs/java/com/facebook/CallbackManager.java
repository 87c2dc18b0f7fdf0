// Stand-in for the Facebook SDK's CallbackManager: routes activity results, by request code, to the
// login or share dialog that started them; the answer is posted on the main thread.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Gets the result of the dialog started with one request code. */
    interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();
        private final Handler mMain = new Handler(Looper.getMainLooper());

        public void register(int requestCode, ResultHandler handler) {
            mHandlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            final ResultHandler handler = mHandlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            // Posted for later here; the Facebook SDK's CallbackManager runs the registered
            // callback at once, inside onActivityResult.
            mMain.post(() -> handler.onResult(resultCode, data));
            return true;
        }
    }
}
