package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * ECU messages kept on disk, so they can be passed to a vehicle while offline.
 */
public interface EcuMessageCache extends Parcelable {
    Flowable<List<EcuMessageEntity>> getAllEcuMessages();

    Flowable<List<EcuMessageEntity>> getEcuMessages(String sharedDeviceId);

    void saveEcuMessages(List<EcuMessageEntity> ecuMessages);

    void deleteEcuMessages(List<EcuMessageEntity> ecuMessages);

    void clear();
}
