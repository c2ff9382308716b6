/*
 * Backs the command queue with the ecuCommandDao of the repository database. add, remove and clear
 * call the DAO at once on the caller's thread, while getAll waits until the Single is subscribed.
 * Parcelling writes nothing. The Parcel constructor takes the database from
 * RepositoryDatabaseInstance, so that instance must be set before a cache is read from a Parcel,
 * or the restored cache holds null.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Command queue in the ecu_command table. Parcelled without state: it finds the database again
 * through {@link RepositoryDatabaseInstance}.
 */
@Singleton
public class EcuCommandCacheImpl implements EcuCommandCache {

    private final RepositoryDatabase database;

    @Inject
    public EcuCommandCacheImpl(RepositoryDatabase database) {
        this.database = database;
    }

    @Override
    public void add(EcuCommandEntity... ecuCommands) {
        database.ecuCommandDao().insertEcuCommands(ecuCommands);
    }

    @Override
    public Single<List<EcuCommandEntity>> getAll() {
        // fromCallable runs the query only when subscribed, on whatever scheduler the subscriber
        // uses. Each subscription queries again.
        return Single.fromCallable(() -> database.ecuCommandDao().getAllEcuCommands());
    }

    @Override
    public void remove(EcuCommandEntity... ecuCommands) {
        database.ecuCommandDao().deleteEcuCommands(ecuCommands);
    }

    @Override
    public void clear() {
        database.ecuCommandDao().deleteAllEcuCommands();
    }

    /**
     * Reads nothing from the Parcel, matching writeToParcel, which writes nothing.
     */
    protected EcuCommandCacheImpl(Parcel in) {
        this.database = RepositoryDatabaseInstance.INSTANCE.getDatabase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<EcuCommandCacheImpl> CREATOR = new Creator<EcuCommandCacheImpl>() {
        @Override
        public EcuCommandCacheImpl createFromParcel(Parcel source) {
            return new EcuCommandCacheImpl(source);
        }

        @Override
        public EcuCommandCacheImpl[] newArray(int size) {
            return new EcuCommandCacheImpl[size];
        }
    };
}
