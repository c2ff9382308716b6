/*
 * Binds the objects the library's dependency graph needs, all built from one Application, one
 * PushController and a boolean handed in by the caller. Networking follows a chain: the
 * certificate pinner feeds the repository config, that config initialises the shared
 * RepositoryFactory, and each repository and the RestApi are then read from that factory. Security
 * follows the same pattern, from its config to its controller. Every binding except the boolean is
 * @Singleton, so a component built on this module creates each of them once and reuses it.
 */
package com.solraria.kaas.library.internal.di.module;

import android.app.Application;
import android.content.Context;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.push.PushController;
import com.polidea.rxandroidble2.RxBleClient;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class AppModule
{
    /**
     * Returned as the Context binding and passed to every platform builder here, so they all share
     * the process-wide application context.
     */
    private final Application application;
    /**
     * Created outside this module; providePushController hands back this same reference and never
     * constructs one.
     */
    private final PushController pushController;
    private final boolean enabled;
    
    public AppModule(Application application, PushController pushController, boolean enabled)
    {
        this.application = application;
        this.pushController = pushController;
        this.enabled = enabled;
    }
    
    @Provides
    @Singleton
    SecurityController provideSecurityController(SecurityFactory.Config securityConfig)
    {
        // Takes the config binding as a parameter, so Dagger resolves provideSecurityConfig before
        // this runs.
        return SecurityFactory.INSTANCE.getSecurityController(securityConfig);
    }
    
    @Provides
    @Singleton
    SecurityFactory.Config provideSecurityConfig()
    {
        // Only the TLS handshake timeout, 5 seconds, is set on this config.
        return new SecurityFactory.Config(application).setTlsHandshakeTimeout(5, TimeUnit.SECONDS);
    }
    
    @Provides
    @Singleton
    KaasBleClient provideKaasBleClient()
    {
        return KaasBleClient.create(application);
    }
    
    @Provides
    @Singleton
    PushController providePushController()
    {
        return pushController;
    }
    
    @Provides
    @Singleton
    RxBleClient provideRxBleClient()
    {
        return RxBleClient.create(application);
    }
    
    @Provides
    @Singleton
    Context provideContext()
    {
        return application;
    }
    
    @Provides
    @Singleton
    VirtualKeyRepository provideVirtualKeyRepository(RepositoryFactory repositoryFactory)
    {
        // Like the other repository providers, this reads from the RepositoryFactory parameter
        // rather than from RepositoryFactory.INSTANCE directly, so Dagger runs
        // provideRepositoryFactory, and with it init, before any getter is called.
        return repositoryFactory.getVirtualKeyRepository();
    }
    
    @Provides
    @Singleton
    RepositoryFactory.Config provideRepositoryConfig(CertificatePinner pinner)
    {
        // The config sets body-level HTTP logging, a 15-second call timeout and the pinner from
        // provideCertificatePinner, and it is the config that RepositoryFactory is initialised
        // with.
        return new RepositoryFactory.Config(application).setHttpLoggingLevel(HttpLogLevel.BODY).setCallTimeout(15, TimeUnit.SECONDS).addCertificatePinner(pinner);
    }
    
    @Provides
    @Singleton
    CertificatePinner provideCertificatePinner()
    {
        // Two SHA-256 pins are registered for one host name and built into the single pinner that
        // provideRepositoryConfig attaches to the config.
        return new CertificatePinner.Builder().add("api.example", "sha256/NrE5cYNe9ufBNH/MLZISXTYxFLQNZHUNpMTlA3K62bs=").add("api.example", "sha256/dGXZHtkBqCWnoPftHtXQfY8z9BmO2Uc8mF37Vr2nBU0=").build();
    }
    
    @Provides
    @Singleton
    RepositoryFactory provideRepositoryFactory(RepositoryFactory.Config repositoryFactoryConfig)
    {
        // The shared INSTANCE is initialised with the config before it is returned, so every
        // provider that takes a RepositoryFactory gets it only after init; @Singleton stops init
        // from running twice within one component.
        RepositoryFactory.INSTANCE.init(repositoryFactoryConfig);
        return RepositoryFactory.INSTANCE;
    }
    
    @Provides
    @Singleton
    EcuMessageRepository provideEcuMessageRepository(RepositoryFactory repositoryFactory)
    {
        return repositoryFactory.getEcuMessageRepository();
    }
    
    @Provides
    @Singleton
    EcuCommandRepository provideEcuCommandRepository(RepositoryFactory repositoryFactory)
    {
        return repositoryFactory.getEcuCommandRepository();
    }
    
    @Provides
    @Singleton
    ClientDeviceRepository provideClientDeviceRepository(RepositoryFactory repositoryFactory)
    {
        return repositoryFactory.getClientDeviceRepository();
    }
    
    @Provides
    @Singleton
    RtcSyncRepository provideRtcSyncRepository(RepositoryFactory repositoryFactory)
    {
        return repositoryFactory.getRtcSyncRepository();
    }
    
    @Provides
    @Singleton
    RestApi provideRestApi(RepositoryFactory repositoryFactory)
    {
        return repositoryFactory.getRestApi();
    }
    
    @Provides
    boolean provideEnabled()
    {
        // This binding is not @Singleton, but every call returns the same final field, so the
        // value stays fixed for the module's life.
        return enabled;
    }
    
    @Provides
    @Named("MouseVehicleDataController")
    @Singleton
    com.solraria.kaas.library.internal.vehicledata.VehicleDataController provideMouseVehicleDataController(com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController mouseVehicleDataController)
    {
        // Injection sites must ask for VehicleDataController with this exact @Named string,
        // because two unqualified bindings of one type would conflict.
        return mouseVehicleDataController;
    }
    
    @Provides
    @Named("RabbitVehicleDataController")
    @Singleton
    com.solraria.kaas.library.internal.vehicledata.VehicleDataController provideRabbitVehicleDataController(com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController rabbitVehicleDataController)
    {
        // This binding has the same interface type as the Mouse binding, and only the @Named
        // string tells the two apart.
        return rabbitVehicleDataController;
    }
    
    @Provides
    @Singleton
    KaasInstance provideKaasInstance()
    {
        return new KaasInstance();
    }
}
