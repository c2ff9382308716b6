package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

/**
 * The database the latest repository component built, for caches restored from a Parcel.
 */
public enum RepositoryDatabaseInstance {
    INSTANCE;

    private volatile RepositoryDatabase database;

    public void init(RepositoryDatabase database) {
        this.database = database;
    }

    public RepositoryDatabase getDatabase() {
        return database;
    }
}
