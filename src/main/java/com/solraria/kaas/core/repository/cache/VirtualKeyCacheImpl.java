/*
 * Backs the virtual key cache with the virtualKeyDao of the repository database. find builds on
 * findAll and turns an empty result into an error. putAll, update and updateAll all go through the
 * DAO's insert call. replace deletes and inserts inside one database transaction. Parcelling
 * writes nothing, and the Parcel constructor takes the database from RepositoryDatabaseInstance.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;
import java.util.NoSuchElementException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Virtual keys in the virtual_key table. Parcelled without state: it finds the database again
 * through {@link RepositoryDatabaseInstance}.
 */
@Singleton
public class VirtualKeyCacheImpl implements VirtualKeyCache {

    private final RepositoryDatabase database;

    @Inject
    public VirtualKeyCacheImpl(RepositoryDatabase database) {
        this.database = database;
    }

    @Override
    public Flowable<List<VirtualKeyEntity>> observeAll() {
        return database.virtualKeyDao().observeAll();
    }

    @Override
    public Single<List<VirtualKeyEntity>> findAll(String id) {
        // The query is deferred until subscription and returns every row with this id, or an empty
        // list.
        return Single.fromCallable(() -> database.virtualKeyDao().findById(id));
    }

    /**
     * The table keeps every stored field, so the full flag selects nothing more.
     */
    @Override
    public Single<VirtualKeyEntity> find(String id, boolean full) {
        // A NoSuchElementException thrown inside map becomes the Single's error, so subscribers
        // get onError rather than a null key.
        return findAll(id).map(keys -> {
            if (keys.isEmpty()) {
                throw new NoSuchElementException("No virtual key " + id);
            }
            // If several rows share the id, the first one in the DAO's order is taken.
            return keys.get(0);
        });
    }

    @Override
    public void putAll(List<VirtualKeyEntity> virtualKeys) {
        database.virtualKeyDao().insertVirtualKeys(virtualKeys.toArray(new VirtualKeyEntity[virtualKeys.size()]));
    }

    @Override
    public void replace(List<VirtualKeyEntity> stale, List<VirtualKeyEntity> fresh) {
        // The delete and the insert commit together, and a failure in either leaves the table as
        // it was. A key that is in both lists is deleted and then stored again.
        database.runInTransaction(() -> {
            database.virtualKeyDao().deleteVirtualKeys(stale.toArray(new VirtualKeyEntity[stale.size()]));
            putAll(fresh);
        });
    }

    @Override
    public void update(VirtualKeyEntity virtualKey) {
        // Goes through the same insert call as putAll, with a single key.
        database.virtualKeyDao().insertVirtualKeys(virtualKey);
    }

    @Override
    public void updateAll(List<VirtualKeyEntity> virtualKeys) {
        // Same path as putAll.
        putAll(virtualKeys);
    }

    @Override
    public void clear() {
        database.virtualKeyDao().deleteAllVirtualKeys();
    }

    /**
     * Nothing is read from the Parcel, to match writeToParcel.
     */
    protected VirtualKeyCacheImpl(Parcel in) {
        this.database = RepositoryDatabaseInstance.INSTANCE.getDatabase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<VirtualKeyCacheImpl> CREATOR = new Creator<VirtualKeyCacheImpl>() {
        @Override
        public VirtualKeyCacheImpl createFromParcel(Parcel source) {
            return new VirtualKeyCacheImpl(source);
        }

        @Override
        public VirtualKeyCacheImpl[] newArray(int size) {
            return new VirtualKeyCacheImpl[size];
        }
    };
}
