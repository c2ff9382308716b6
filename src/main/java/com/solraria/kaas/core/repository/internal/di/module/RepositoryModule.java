/*
 * Stores the settings passed at construction and exposes them, together with the database and a
 * set of interface-to-implementation bindings, as Dagger providers. The plain providers return
 * constructor values unchanged, and the factory classes in this package call them to satisfy each
 * binding. The database provider builds a Room database and also registers it with
 * RepositoryDatabaseInstance. The remaining providers take a concrete data, cache or network class
 * from the object graph and return it typed as its interface, with @Singleton asking the component
 * to keep one instance.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import android.content.Context;

import androidx.room.Room;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImpl;

import dagger.Module;
import dagger.Provides;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Dagger module providing the configuration values, database, caches and repositories of the repository layer.
 */
@Module
public class RepositoryModule {
    /**
     * Read only by database() to build the Room database.
     */
    private final Context context;
    private final long timeoutCall;
    private final int retryNumber;
    /**
     * Holds a fixed-size list view backed by the constructor's array, so later writes to that
     * array show through here and add or remove on the list throws UnsupportedOperationException.
     */
    private final List<Throwable> throwables;
    private final HttpLogLevel logLevel;
    private final CertificatePinner certificatePinner;

    /**
     * The parameter order differs from the field order, so callers passing values positionally
     * must follow this signature. A null throwables array makes Arrays.asList throw
     * NullPointerException; other nulls are stored and only rejected later by the factories' null
     * checks.
     */
    public RepositoryModule(Context context, HttpLogLevel logLevel, int retryNumber, Throwable[] throwables, long timeoutCall, CertificatePinner certificatePinner) {
        this.context = context;
        this.retryNumber = retryNumber;
        this.timeoutCall = timeoutCall;
        this.logLevel = logLevel;
        this.certificatePinner = certificatePinner;
        this.throwables = Arrays.asList(throwables);
    }

    @Provides
    @Named("timeout_call")
    long timeoutCall() {
        return timeoutCall;
    }

    @Provides
    @Named("retry_number")
    int retryNumber() {
        return retryNumber;
    }

    @Provides
    List<Throwable> throwables() {
        return throwables;
    }

    @Provides
    HttpLogLevel logLevel() {
        return logLevel;
    }

    /**
     * Returns the constructor value as is; CertificatePinnerFactory rejects it at injection time
     * if it is null.
     */
    @Provides
    CertificatePinner certificatePinner() {
        return certificatePinner;
    }

    @Provides
    @Singleton
    RepositoryDatabase database() {
        RepositoryDatabase repositoryDatabase =
                Room.databaseBuilder(context, RepositoryDatabase.class, "kaas-repository")
                        .addMigrations(RepositoryDatabase.firstMigration, RepositoryDatabase.secondMigration)
                        .fallbackToDestructiveMigration()
                        .build();
        // Make the database reachable through the shared instance as well
        RepositoryDatabaseInstance.INSTANCE.init(repositoryDatabase);
        // Registration runs after build(), so RepositoryDatabaseInstance holds the same object
        // that is returned here.
        return repositoryDatabase;
    }

    /**
     * This and the binding methods below return their argument unchanged, only widening it to the
     * interface type; Dagger must be able to build the concrete class itself.
     */
    @Provides
    @Singleton
    protected EcuMessageRepository ecuMessageRepository(EcuMessageDataRepository ecuMessageDataRepository) {
        return ecuMessageDataRepository;
    }

    /**
     * Named cacheRepository although it binds EcuMessageCache; EcuMessageCacheFactory calls it by
     * this name, so renaming it means updating that factory too.
     */
    @Provides
    @Singleton
    EcuMessageCache cacheRepository(EcuMessageCacheImpl cache) {
        return cache;
    }

    @Provides
    @Singleton
    ClientDeviceRepository clientDeviceRepository(ClientDeviceDataRepository clientDeviceDataRepository) {
        return clientDeviceDataRepository;
    }

    @Provides
    @Singleton
    protected EcuCommandRepository ecuCommandRepository(EcuCommandDataRepository ecuCommandDataRepository) {
        return ecuCommandDataRepository;
    }

    @Provides
    @Singleton
    protected RtcSyncRepository rtcSyncRepository(RtcSyncDataRepository rtcSyncDataRepository) {
        return rtcSyncDataRepository;
    }

    @Provides
    @Singleton
    VirtualKeyRepository virtualKeyRepository(VirtualKeyDataRepository vitualKeyDataRepository) {
        return vitualKeyDataRepository;
    }

    @Provides
    @Singleton
    protected EcuCommandCache ecuCommandCache(EcuCommandCacheImpl cache) {
        return cache;
    }

    @Provides
    @Singleton
    VirtualKeyCache virtualKeyCache(VirtualKeyCacheImpl cache) {
        return cache;
    }

    /**
     * Binds the network interface to RestApiImpl in the same way, so code asking for RestApi gets
     * the implementation instance.
     */
    @Provides
    @Singleton
    RestApi restApi(RestApiImpl service) {
        return service;
    }
}
