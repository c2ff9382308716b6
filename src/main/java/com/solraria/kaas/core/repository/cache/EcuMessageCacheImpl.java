/*
 * Backs the ECU message cache with the ecuMessageDao of the repository database. The read methods
 * hand back the DAO's Flowables as they are. The save and delete methods turn the list into an
 * array for the DAO, and clear empties the table. Parcelling writes nothing. The Parcel
 * constructor takes the database from RepositoryDatabaseInstance, which must be set before a cache
 * is read from a Parcel.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * ECU messages in the ecu_message table. Parcelled without state: it finds the database again
 * through {@link RepositoryDatabaseInstance}.
 */
@Singleton
public class EcuMessageCacheImpl implements EcuMessageCache {

    private final RepositoryDatabase database;

    @Inject
    public EcuMessageCacheImpl(RepositoryDatabase database) {
        this.database = database;
    }

    @Override
    public Flowable<List<EcuMessageEntity>> getAllEcuMessages() {
        // The DAO's Flowable is returned unchanged, so its threading and re-emission rules are the
        // DAO's.
        return database.ecuMessageDao().getAllEcuMessages();
    }

    @Override
    public Flowable<List<EcuMessageEntity>> getEcuMessages(String sharedDeviceId) {
        // Only the rows for this shared device id come back.
        return database.ecuMessageDao().getEcuMessagesBySharedDeviceId(sharedDeviceId);
    }

    @Override
    public void saveEcuMessages(List<EcuMessageEntity> ecuMessages) {
        // The array is sized to the list. An empty list gives an empty array.
        database.ecuMessageDao().insertEcuMessages(ecuMessages.toArray(new EcuMessageEntity[ecuMessages.size()]));
    }

    @Override
    public void deleteEcuMessages(List<EcuMessageEntity> ecuMessages) {
        // The entities to delete are passed as an array, in the list's order.
        database.ecuMessageDao().deleteEcuMessages(ecuMessages.toArray(new EcuMessageEntity[ecuMessages.size()]));
    }

    @Override
    public void clear() {
        database.ecuMessageDao().deleteAllEcuMessages();
    }

    /**
     * Nothing is read from the Parcel, to match writeToParcel.
     */
    protected EcuMessageCacheImpl(Parcel in) {
        this.database = RepositoryDatabaseInstance.INSTANCE.getDatabase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<EcuMessageCacheImpl> CREATOR = new Creator<EcuMessageCacheImpl>() {
        @Override
        public EcuMessageCacheImpl createFromParcel(Parcel source) {
            return new EcuMessageCacheImpl(source);
        }

        @Override
        public EcuMessageCacheImpl[] newArray(int size) {
            return new EcuMessageCacheImpl[size];
        }
    };
}
