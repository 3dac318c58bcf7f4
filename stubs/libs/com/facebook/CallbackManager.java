// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the handler registered for its
// request code (LoginManager registers 64206, the request code of the login activity it starts); a result no handler
// of this manager takes goes to the one the login that started it left (it still signs in, with no callback).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** What a registered handler does with its result. */
    interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Impl implements CallbackManager {
        private static final Map<Integer, ResultHandler> started = new HashMap<>();
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public static void started(int requestCode, ResultHandler handler) {
            started.put(requestCode, handler);
        }

        public void registerCallback(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.containsKey(requestCode) ? handlers.get(requestCode) : started.get(requestCode);
            return handler != null && handler.onActivityResult(resultCode, data);
        }
    }
}
