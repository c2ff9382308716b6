package com.common.core.model.sync;

/** Stand-in for the outside sync model (not served): whether everything was synced. */
public class SyncResult {
    private final boolean allSynced;

    public SyncResult(boolean allSynced) {
        this.allSynced = allSynced;
    }

    public boolean isAllSynced() {
        return allSynced;
    }
}
