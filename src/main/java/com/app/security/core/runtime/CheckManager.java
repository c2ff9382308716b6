package com.app.security.core.runtime;

import com.app.security.core.model.Wrapper;

// Receives the runtime check states; ForwardingListener keeps the last one here.
public final class CheckManager {
    static Wrapper lastState;

    public interface Callback {
        void onState(Wrapper state);
    }
}
