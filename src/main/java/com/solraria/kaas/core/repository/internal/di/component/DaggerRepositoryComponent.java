/*
 * Builds the object graph behind RepositoryComponent. A RepositoryModule is turned into providers
 * for a REST client, one database, three caches and the five repositories that inject() hands to a
 * RepositoryFactory together with the RestApi. Builder demands a module, then the constructor
 * wires the providers in dependency order. Every provider except the five module-value ones is
 * wrapped in DoubleCheck, so its object is created on the first get() and that same object is
 * returned for the life of this component. inject() is the only method here that calls get(), so
 * the graph is built lazily there.
 */
package com.solraria.kaas.core.repository.internal.di.component;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RepositoryFactoryInjector;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImplFactory;
import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImplFactory;
import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImplFactory;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.a.EcuCommandPrivate;
import com.solraria.kaas.core.repository.data.a.EcuCommandPrivateFactory;
import com.solraria.kaas.core.repository.data.a.EcuCommandDataSourceProvider;
import com.solraria.kaas.core.repository.data.source.EcuCommandDataSourceProviderFactory;
import com.solraria.kaas.core.repository.data.a.EcuMessageStores;
import com.solraria.kaas.core.repository.data.source.EcuMessageStoresFactory;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataSourceProvider;
import com.solraria.kaas.core.repository.data.a.VirtualKeyFactory;
import com.solraria.kaas.core.repository.data.a.VirtualKeyProvider;
import com.solraria.kaas.core.repository.data.source.ValidityStartDateFactory;
import com.solraria.kaas.core.repository.entity.mapper.EntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.EntityMapperFactory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityListMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityListMapperFactory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapperFactory;
import com.solraria.kaas.core.repository.internal.di.module.CertificatePinnerFactory;
import com.solraria.kaas.core.repository.internal.di.module.TimeoutCallFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuCommandCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuCommandRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuMessageCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuMessageRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.LogLevelFactory;
import com.solraria.kaas.core.repository.internal.di.module.DatabaseFactory;
import com.solraria.kaas.core.repository.internal.di.module.RestApiFactory;
import com.solraria.kaas.core.repository.internal.di.module.RtcSyncRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.ThrowablesFactory;
import com.solraria.kaas.core.repository.internal.di.module.SharedDeviceCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.VirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.RetryNumberFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapperFactory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImpl;
import com.solraria.kaas.core.repository.net.RestClientFactory;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapperFactory;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapperFactory;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapperFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

/**
 * Providers are instance fields, so two components built separately share nothing, and a single
 * RestApi or database is shared only within one component.
 */
public final class DaggerRepositoryComponent implements RepositoryComponent {
    /**
     * Field initializers run before the constructor body, so these four providers exist before the
     * RestApiImpl provider below is built from them.
     */
    private Provider<VirtualKeyMapper> virtualKeyMapperProvider = DoubleCheck.provider(VirtualKeyMapperFactory.create());
    /**
     * Like the other field-initialized providers, this one needs no module input, which is why it
     * can be built before the constructor body runs.
     */
    private Provider<EcuMessageMapper> ecuMessageMapperProvider = DoubleCheck.provider(EcuMessageMapperFactory.create());
    private Provider<EntityMapper> entityMapperProvider = DoubleCheck.provider(EntityMapperFactory.create());
    /**
     * Must stay below the two fields it reads, because initializers run top to bottom. It shares
     * the same EcuMessageMapper and EntityMapper instances that other users of those providers
     * get.
     */
    private Provider<RtcSyncMapper> rtcSyncMapperProvider = DoubleCheck.provider(RtcSyncMapperFactory.create(ecuMessageMapperProvider, entityMapperProvider));
    /**
     * These five providers read values through the module and are not wrapped in DoubleCheck, so
     * each get() goes straight to its factory instead of returning a stored instance.
     */
    private Provider<Long> timeoutProvider;
    private Provider<Integer> retryNumberProvider;
    private Provider<List<Throwable>> throwablesProvider;
    private Provider<HttpLogLevel> logLevelProvider;
    private Provider<CertificatePinner> certificatePinnerProvider;
    private Provider<RestApiImpl> restApiImplProvider;
    private Provider<RestApi> restApiProvider;
    private Provider<EcuCommandPrivate> clientDeviceDataSourceProvider;
    private Provider<ClientDeviceDataRepository> clientDeviceDataRepositoryProvider;
    private Provider<RepositoryDatabase> databaseProvider;
    private Provider<EcuCommandCacheImpl> ecuCommandCacheImplProvider;
    private Provider<EcuCommandCache> cacheEcuCommandProvider;
    private Provider<EcuCommandPrivateDataMapper> dataMapperProvider;
    private Provider<EcuCommandDataSourceProvider> ecuCommandDataSourceProviderProvider;
    private Provider<EcuCommandDataRepository> ecuCommandDataRepositoryProvider;
    private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;
    private Provider<EcuMessageCacheImpl> ecuMessageCacheImplProvider;
    private Provider<EcuMessageCache> ecuMessageCacheProvider;
    private Provider<EcuMessageStores> ecuMessageStoresProvider;
    private Provider<EcuMessageDataRepository> ecuMessageDataRepositoryProvider;
    private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;
    private Provider<RtcSyncDataSourceProvider> rtcSyncDataSourceProviderProvider;
    private Provider<RtcSyncDataRepository> rtcSyncDataRepositoryProvider;
    private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;
    private Provider<VirtualKeyCacheImpl> virtualKeyCacheImplProvider;
    private Provider<VirtualKeyCache> virtualKeyCacheProvider;
    private Provider<VirtualKeyProvider> virtualKeyProviderProvider;
    private Provider<VirtualKeyEntityMapper> virtualKeyEntityMapperProvider;
    private Provider<VirtualKeyEntityListMapper> virtualKeyEntityListMapperProvider;
    private Provider<VirtualKeyDataRepository> virtualKeyDataRepositoryProvider;
    private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

    /**
     * Package-visible entry used by Builder.build(); the byte is ignored and only selects this
     * overload over the private one.
     */
    DaggerRepositoryComponent(RepositoryModule module, byte b) {
        this(module);
    }

    /**
     * Only assigns providers: the DoubleCheck wrappers defer building their objects until the
     * first get(), so no wrapped object, such as the database, is created in this constructor.
     */
    private DaggerRepositoryComponent(RepositoryModule module) {
        this.timeoutProvider = TimeoutCallFactory.create(module);
        this.retryNumberProvider = RetryNumberFactory.create(module);
        this.throwablesProvider = ThrowablesFactory.create(module);
        this.logLevelProvider = LogLevelFactory.create(module);
        this.certificatePinnerProvider = CertificatePinnerFactory.create(module);
        // Assignment order matters: every provider passed in must already be assigned, or null
        // would be captured. A single RestApiImpl backs the RestApi.
        this.restApiImplProvider = DoubleCheck.provider(RestClientFactory.create(this.virtualKeyMapperProvider, this.ecuMessageMapperProvider, this.rtcSyncMapperProvider, this.timeoutProvider, this.retryNumberProvider, this.throwablesProvider, this.logLevelProvider, this.certificatePinnerProvider));
        // This one memoized RestApi is passed to every data source below and to inject(), so all
        // repositories and the RepositoryFactory work through the same instance.
        this.restApiProvider = DoubleCheck.provider(RestApiFactory.create(module, this.restApiImplProvider));
        // The client device chain has no cache, so its data source reads only through the RestApi.
        this.clientDeviceDataSourceProvider = DoubleCheck.provider(EcuCommandPrivateFactory.create(this.restApiProvider));
        this.clientDeviceDataRepositoryProvider = DoubleCheck.provider(ClientDeviceDataRepositoryFactory.create(this.clientDeviceDataSourceProvider));
        // One database instance backs the command, message and virtual key caches, and it is
        // created on the first get() that reaches any of them.
        this.databaseProvider = DoubleCheck.provider(DatabaseFactory.create(module));
        this.ecuCommandCacheImplProvider = DoubleCheck.provider(EcuCommandCacheImplFactory.create(this.databaseProvider));
        // Two steps: the Impl is built from the database, then passed with the module to
        // EcuCommandCacheFactory to give the EcuCommandCache the data source uses; the message and
        // virtual key caches follow the same pattern.
        this.cacheEcuCommandProvider = DoubleCheck.provider(EcuCommandCacheFactory.create(module, this.ecuCommandCacheImplProvider));
        this.dataMapperProvider = DoubleCheck.provider(EcuCommandPrivateDataMapperFactory.create());
        // Reads the RestApi, the command cache and the data mapper, so it must be assigned after
        // all three.
        this.ecuCommandDataSourceProviderProvider = DoubleCheck.provider(EcuCommandDataSourceProviderFactory.create(this.restApiProvider, this.cacheEcuCommandProvider, this.dataMapperProvider));
        this.ecuCommandDataRepositoryProvider = DoubleCheck.provider(EcuCommandDataRepositoryFactory.create(this.ecuCommandDataSourceProviderProvider));
        // Each public repository comes from the module plus its data repository; the message, RTC
        // sync and virtual key repositories below are wired the same way.
        this.ecuCommandRepositoryProvider = DoubleCheck.provider(EcuCommandRepositoryFactory.create(module, this.ecuCommandDataRepositoryProvider));
        this.ecuMessageCacheImplProvider = DoubleCheck.provider(EcuMessageCacheImplFactory.create(this.databaseProvider));
        this.ecuMessageCacheProvider = DoubleCheck.provider(EcuMessageCacheFactory.create(module, this.ecuMessageCacheImplProvider));
        // Pairs the message cache with the RestApi; the EntityMapper is added one step later, at
        // the data repository.
        this.ecuMessageStoresProvider = DoubleCheck.provider(EcuMessageStoresFactory.create(this.ecuMessageCacheProvider, this.restApiProvider));
        // Reuses the EntityMapper instance already shared with RtcSyncMapper.
        this.ecuMessageDataRepositoryProvider = DoubleCheck.provider(EcuMessageDataRepositoryFactory.create(this.ecuMessageStoresProvider, this.entityMapperProvider));
        this.ecuMessageRepositoryProvider = DoubleCheck.provider(EcuMessageRepositoryFactory.create(module, this.ecuMessageDataRepositoryProvider));
        // The RTC sync data source is built from the RestApi alone, with no cache, unlike the
        // command, message and virtual key paths.
        this.rtcSyncDataSourceProviderProvider = DoubleCheck.provider(VirtualKeyFactory.create(this.restApiProvider));
        this.rtcSyncDataRepositoryProvider = DoubleCheck.provider(RtcSyncDataRepositoryFactory.create(this.rtcSyncDataSourceProviderProvider));
        this.rtcSyncRepositoryProvider = DoubleCheck.provider(RtcSyncRepositoryFactory.create(module, this.rtcSyncDataRepositoryProvider));
        this.virtualKeyCacheImplProvider = DoubleCheck.provider(VirtualKeyCacheImplFactory.create(this.databaseProvider));
        this.virtualKeyCacheProvider = DoubleCheck.provider(SharedDeviceCacheFactory.create(module, this.virtualKeyCacheImplProvider));
        // Pairs the virtual key cache with the RestApi, the same pairing used for messages.
        this.virtualKeyProviderProvider = DoubleCheck.provider(ValidityStartDateFactory.create(this.virtualKeyCacheProvider, this.restApiProvider));
        // Both entity mappers take no inputs, and the virtual key data repository receives the
        // single memoized instance of each.
        this.virtualKeyEntityMapperProvider = DoubleCheck.provider(VirtualKeyEntityMapperFactory.create());
        this.virtualKeyEntityListMapperProvider = DoubleCheck.provider(VirtualKeyEntityListMapperFactory.create());
        this.virtualKeyDataRepositoryProvider = DoubleCheck.provider(VirtualKeyDataRepositoryFactory.create(this.virtualKeyProviderProvider, this.virtualKeyEntityMapperProvider, this.virtualKeyEntityListMapperProvider));
        this.virtualKeyRepositoryProvider = DoubleCheck.provider(VirtualKeyRepositoryFactory.create(module, this.virtualKeyDataRepositoryProvider));
    }

    /**
     * Each get() builds its chain on the first call and reuses stored objects afterwards. For
     * example, the first get() builds RestApiImpl, RestApi, EcuCommandPrivate and
     * ClientDeviceDataRepository; the next one reuses that RestApi and only adds the database,
     * command cache, data mapper and data source. Calling inject on a second RepositoryFactory
     * gives it the very same instances.
     */
    @Override
    public final void inject(RepositoryFactory factory) {
        RepositoryFactoryInjector.injectClientDeviceDataRepository(factory, this.clientDeviceDataRepositoryProvider.get());
        RepositoryFactoryInjector.injectEcuCommandRepository(factory, this.ecuCommandRepositoryProvider.get());
        RepositoryFactoryInjector.injectEcuMessageRepository(factory, this.ecuMessageRepositoryProvider.get());
        RepositoryFactoryInjector.injectRtcSyncRepository(factory, this.rtcSyncRepositoryProvider.get());
        RepositoryFactoryInjector.injectVirtualKeyRepository(factory, this.virtualKeyRepositoryProvider.get());
        // By this step the repository chains have already built the RestApi, so the factory
        // receives the instance they use.
        RepositoryFactoryInjector.injectRestApi(factory, this.restApiProvider.get());
    }

    /**
     * build() may be called more than once, and each call yields a new component with its own
     * instances built from the same module.
     */
    public static final class Builder {
        private RepositoryModule module;

        /**
         * The byte is ignored; this overload lets package code such as ComponentFactoryImpl create
         * a Builder while the no-argument constructor stays private.
         */
        Builder(byte b) {
            this();
        }

        private Builder() {
        }

        public final Builder module(RepositoryModule module) {
            // A null module fails here with NullPointerException rather than later in build().
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public final RepositoryComponent build() {
            // Fails with IllegalStateException if module() was never called, since the constructor
            // hands the module to the module-based factories.
            Preconditions.checkBuilderRequirement(this.module, RepositoryModule.class);
            return new DaggerRepositoryComponent(this.module, (byte) 0);
        }
    }
}
