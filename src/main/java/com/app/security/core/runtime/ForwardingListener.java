package com.app.security.core.runtime;

// Remembers the last reported state before passing it on.
final class ForwardingListener implements CheckManager.Callback {
    ForwardingListener(CheckManager.Callback lisener) {
        this.delegate = lisener;
    }
    private CheckManager.Callback delegate;

    @Override
    public final void onState(com.app.security.core.model.Wrapper state) {
        CheckManager.lastState = state;
        this.delegate.onState(state);
    }
}
