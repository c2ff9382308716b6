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
import com.solraria.kaas.core.repository.data.source.ClientDeviceDataSource;
import com.solraria.kaas.core.repository.data.source.ClientDeviceDataSourceFactory;
import com.solraria.kaas.core.repository.data.source.EcuCommandDataSource;
import com.solraria.kaas.core.repository.data.source.EcuCommandDataSourceFactory;
import com.solraria.kaas.core.repository.data.source.EcuMessageDataSource;
import com.solraria.kaas.core.repository.data.source.EcuMessageDataSourceFactory;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataSource;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataSourceFactory;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataSource;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataSourceFactory;
import com.solraria.kaas.core.repository.entity.mapper.EntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.EntityMapperFactory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityListMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityListMapperFactory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapperFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideCertificatePinnerFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideConnectionTimeoutFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideEcuCommandCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideEcuCommandRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideEcuMessageCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideEcuMessageRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideHttpLogLevelFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideRepositoryDatabaseFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideRestApiFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideRtcSyncRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideThrowablesFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideVirtualKeyCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideVirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.ProvideWriteTimeoutFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapperFactory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestClient;
import com.solraria.kaas.core.repository.net.RestClientFactory;
import com.solraria.kaas.core.repository.net.interceptor.ErrorInterceptor;
import com.solraria.kaas.core.repository.net.interceptor.ErrorInterceptorFactory;
import com.solraria.kaas.core.repository.net.interceptor.RequestInterceptor;
import com.solraria.kaas.core.repository.net.interceptor.RequestInterceptorFactory;
import com.solraria.kaas.core.repository.net.interceptor.ResponseInterceptor;
import com.solraria.kaas.core.repository.net.interceptor.ResponseInterceptorFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

/**
 * Each DoubleCheck provider creates its value on the first get and returns that same object for
 * the life of this component. Providers not wrapped in DoubleCheck ask the module again on every
 * get.
 */
public final class DaggerRepositoryComponent implements RepositoryComponent {
    /**
     * Field initializers run before the constructor body, so these four providers exist before the
     * RestClient provider below is built from them.
     */
    private Provider<RequestInterceptor> netCommandApiProvider = DoubleCheck.provider(RequestInterceptorFactory.create());
    private Provider<ResponseInterceptor> netSharedDeviceIdProvider = DoubleCheck.provider(ResponseInterceptorFactory.create());
    private Provider<EntityMapper> entitySharedDeviceIdProvider = DoubleCheck.provider(EntityMapperFactory.create());
    /**
     * Must stay below the two fields it reads, because initializers run top to bottom. It shares
     * the same ResponseInterceptor and EntityMapper instances that other users of those providers
     * get.
     */
    private Provider<ErrorInterceptor> netEncodedCommandProvider = DoubleCheck.provider(ErrorInterceptorFactory.create(netSharedDeviceIdProvider, entitySharedDeviceIdProvider));
    /**
     * Assigned in the constructor. Each one is null until its line there runs.
     */
    private Provider<Long> timeoutProvider;
    private Provider<Integer> intProvider;
    private Provider<List<Throwable>> throwablesProvider;
    private Provider<HttpLogLevel> logLevelProvider;
    private Provider<CertificatePinner> certificatePinnerProvider;
    private Provider<RestClient> netCommandProvider;
    private Provider<RestApi> restApiProvider;
    private Provider<ClientDeviceDataSource> dataEcuCommandProvider;
    private Provider<ClientDeviceDataRepository> clientDeviceDataRepositoryProvider;
    private Provider<RepositoryDatabase> databaseProvider;
    private Provider<EcuCommandCacheImpl> cacheSharedDeviceIdProvider;
    private Provider<EcuCommandCache> cacheEcuCommandProvider;
    private Provider<EcuCommandPrivateDataMapper> dataMapperProvider;
    private Provider<EcuCommandDataSource> dataBluetoothNameProvider;
    private Provider<EcuCommandDataRepository> ecuCommandDataRepositoryProvider;
    private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;
    private Provider<EcuMessageCacheImpl> cacheEncodedCommandProvider;
    private Provider<EcuMessageCache> cacheSetSharedDeviceIdProvider;
    private Provider<EcuMessageDataSource> dataEncodedMessageProvider;
    private Provider<EcuMessageDataRepository> ecuMessageDataRepositoryProvider;
    private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;
    private Provider<RtcSyncDataSource> dataVirtualKeyVersionProvider;
    private Provider<RtcSyncDataRepository> rtcSyncDataRepositoryProvider;
    private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;
    private Provider<VirtualKeyCacheImpl> cacheGetSerialNumberProvider;
    private Provider<VirtualKeyCache> cacheSetSerialNumberProvider;
    private Provider<VirtualKeyDataSource> dataValidityStartDateProvider;
    private Provider<VirtualKeyEntityMapper> entityGetSharedDeviceIdProvider;
    private Provider<VirtualKeyEntityListMapper> entityGetSerialNumberProvider;
    private Provider<VirtualKeyDataRepository> virtualKeyDataRepositoryProvider;
    private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

    /**
     * Used by Builder.build. The byte argument is ignored and only selects this package-level
     * overload.
     */
    DaggerRepositoryComponent(RepositoryModule module, byte b) {
        this(module);
    }

    private DaggerRepositoryComponent(RepositoryModule module) {
        // These five module values are not wrapped in DoubleCheck, so each get calls the module
        // again.
        this.timeoutProvider = ProvideConnectionTimeoutFactory.create(module);
        this.intProvider = ProvideWriteTimeoutFactory.create(module);
        this.throwablesProvider = ProvideThrowablesFactory.create(module);
        this.logLevelProvider = ProvideHttpLogLevelFactory.create(module);
        this.certificatePinnerProvider = ProvideCertificatePinnerFactory.create(module);
        // Assignment order matters: every provider passed in must already be assigned, or null
        // would be captured. A single RestClient backs the RestApi.
        this.netCommandProvider = DoubleCheck.provider(RestClientFactory.create(this.netCommandApiProvider, this.netSharedDeviceIdProvider, this.netEncodedCommandProvider, this.timeoutProvider, this.intProvider, this.throwablesProvider, this.logLevelProvider, this.certificatePinnerProvider));
        // This one RestApi feeds every data source below and is also injected directly. All
        // repositories therefore share one client configuration.
        this.restApiProvider = DoubleCheck.provider(ProvideRestApiFactory.create(module, this.netCommandProvider));
        this.dataEcuCommandProvider = DoubleCheck.provider(ClientDeviceDataSourceFactory.create(this.restApiProvider));
        this.clientDeviceDataRepositoryProvider = DoubleCheck.provider(ClientDeviceDataRepositoryFactory.create(this.dataEcuCommandProvider));
        // One database instance is shared by the EcuCommand, EcuMessage and VirtualKey caches.
        this.databaseProvider = DoubleCheck.provider(ProvideRepositoryDatabaseFactory.create(module));
        this.cacheSharedDeviceIdProvider = DoubleCheck.provider(EcuCommandCacheImplFactory.create(this.databaseProvider));
        // The module exposes the single cache implementation as its interface type. Both providers
        // are memoized, so the interface resolves to one object.
        this.cacheEcuCommandProvider = DoubleCheck.provider(ProvideEcuCommandCacheFactory.create(module, this.cacheSharedDeviceIdProvider));
        this.dataMapperProvider = DoubleCheck.provider(EcuCommandPrivateDataMapperFactory.create());
        this.dataBluetoothNameProvider = DoubleCheck.provider(EcuCommandDataSourceFactory.create(this.restApiProvider, this.cacheEcuCommandProvider, this.dataMapperProvider));
        this.ecuCommandDataRepositoryProvider = DoubleCheck.provider(EcuCommandDataRepositoryFactory.create(this.dataBluetoothNameProvider));
        this.ecuCommandRepositoryProvider = DoubleCheck.provider(ProvideEcuCommandRepositoryFactory.create(module, this.ecuCommandDataRepositoryProvider));
        this.cacheEncodedCommandProvider = DoubleCheck.provider(EcuMessageCacheImplFactory.create(this.databaseProvider));
        this.cacheSetSharedDeviceIdProvider = DoubleCheck.provider(ProvideEcuMessageCacheFactory.create(module, this.cacheEncodedCommandProvider));
        this.dataEncodedMessageProvider = DoubleCheck.provider(EcuMessageDataSourceFactory.create(this.cacheSetSharedDeviceIdProvider, this.restApiProvider));
        // Reuses the EntityMapper instance already shared with ErrorInterceptor.
        this.ecuMessageDataRepositoryProvider = DoubleCheck.provider(EcuMessageDataRepositoryFactory.create(this.dataEncodedMessageProvider, this.entitySharedDeviceIdProvider));
        this.ecuMessageRepositoryProvider = DoubleCheck.provider(ProvideEcuMessageRepositoryFactory.create(module, this.ecuMessageDataRepositoryProvider));
        this.dataVirtualKeyVersionProvider = DoubleCheck.provider(RtcSyncDataSourceFactory.create(this.restApiProvider));
        this.rtcSyncDataRepositoryProvider = DoubleCheck.provider(RtcSyncDataRepositoryFactory.create(this.dataVirtualKeyVersionProvider));
        this.rtcSyncRepositoryProvider = DoubleCheck.provider(ProvideRtcSyncRepositoryFactory.create(module, this.rtcSyncDataRepositoryProvider));
        this.cacheGetSerialNumberProvider = DoubleCheck.provider(VirtualKeyCacheImplFactory.create(this.databaseProvider));
        this.cacheSetSerialNumberProvider = DoubleCheck.provider(ProvideVirtualKeyCacheFactory.create(module, this.cacheGetSerialNumberProvider));
        this.dataValidityStartDateProvider = DoubleCheck.provider(VirtualKeyDataSourceFactory.create(this.cacheSetSerialNumberProvider, this.restApiProvider));
        // These mappers have no dependencies. They must be assigned before the VirtualKey data
        // repository provider that takes them.
        this.entityGetSharedDeviceIdProvider = DoubleCheck.provider(VirtualKeyEntityMapperFactory.create());
        this.entityGetSerialNumberProvider = DoubleCheck.provider(VirtualKeyEntityListMapperFactory.create());
        this.virtualKeyDataRepositoryProvider = DoubleCheck.provider(VirtualKeyDataRepositoryFactory.create(this.dataValidityStartDateProvider, this.entityGetSharedDeviceIdProvider, this.entityGetSerialNumberProvider));
        this.virtualKeyRepositoryProvider = DoubleCheck.provider(ProvideVirtualKeyRepositoryFactory.create(module, this.virtualKeyDataRepositoryProvider));
    }

    @Override
    public final void inject(RepositoryFactory factory) {
        RepositoryFactoryInjector.injectClientDeviceDataRepository(factory, this.clientDeviceDataRepositoryProvider.get());
        RepositoryFactoryInjector.injectEcuCommandRepository(factory, this.ecuCommandRepositoryProvider.get());
        RepositoryFactoryInjector.injectEcuMessageRepository(factory, this.ecuMessageRepositoryProvider.get());
        RepositoryFactoryInjector.injectRtcSyncRepository(factory, this.rtcSyncRepositoryProvider.get());
        RepositoryFactoryInjector.injectVirtualKeyRepository(factory, this.virtualKeyRepositoryProvider.get());
        RepositoryFactoryInjector.injectRestApi(factory, this.restApiProvider.get());
    }

    public static final class Builder {
        private RepositoryModule module;

        /**
         * The byte only selects this package-level entry, which ComponentFactoryImpl calls. The
         * value is ignored.
         */
        Builder(byte b) {
            this();
        }

        private Builder() {
        }

        public final Builder module(RepositoryModule module) {
            // A null module throws NullPointerException here instead of failing later in build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public final RepositoryComponent build() {
            // Calling build without first calling module throws IllegalStateException.
            Preconditions.checkBuilderRequirement(this.module, RepositoryModule.class);
            return new DaggerRepositoryComponent(this.module, (byte) 0);
        }
    }
}
