/*
 * Hand-wired Dagger component that builds the object graph for the KAAS facade. The Builder
 * requires an AppModule; the constructor then creates one memoizing provider per shared service,
 * in dependency order, with most services coming from module factory methods. injectKAAS fills
 * every use-case field of a KAAS instance. Shared services are taken from those providers, while
 * use cases, SelectedVirtualKeySource and the session helpers are built new at each injection
 * point. The providers and the module are the only state, and inject must be called on a component
 * returned by build().
 */
package com.solraria.kaas.library.internal.di.component;

import android.content.Context;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.KAAS_MembersInjector;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.internal.device.timesync.TimeSyncImpl;
import com.solraria.kaas.library.internal.di.module.AppModule;
import com.solraria.kaas.library.internal.di.module.CertificatePinnerFactory;
import com.solraria.kaas.library.internal.di.module.ClientDeviceRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.ContextFactory;
import com.solraria.kaas.library.internal.di.module.EcuCommandRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.EcuMessageRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.EnabledFactory;
import com.solraria.kaas.library.internal.di.module.KaasBleClientFactory;
import com.solraria.kaas.library.internal.di.module.KaasInstanceFactory;
import com.solraria.kaas.library.internal.di.module.MouseVehicleDataControllerFactory;
import com.solraria.kaas.library.internal.di.module.PushControllerFactory;
import com.solraria.kaas.library.internal.di.module.RabbitVehicleDataControllerFactory;
import com.solraria.kaas.library.internal.di.module.RepositoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.RepositoryFactoryFactory;
import com.solraria.kaas.library.internal.di.module.RestApiFactory;
import com.solraria.kaas.library.internal.di.module.RtcSyncRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.SecurityConfigFactory;
import com.solraria.kaas.library.internal.di.module.SecurityControllerFactory;
import com.solraria.kaas.library.internal.di.module.VirtualKeyRepositoryFactory;
import com.solraria.kaas.library.internal.synchronisation.EcuCommandSender;
import com.solraria.kaas.library.internal.synchronisation.EcuMessageSynchroniser;
import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.operation.CreateSessionRequestTokenOperation;
import com.solraria.kaas.library.operation.GetVirtualKeysOperation;
import com.solraria.kaas.library.operation.RevokeVirtualKeyOperation;
import com.solraria.kaas.library.operation.UpdateVirtualKeyOperation;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.preferences.SensitivePreferences;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.usecase.BluetoothStateChanged;
import com.solraria.kaas.library.usecase.UpdateClientDevice_MembersInjector;
import com.solraria.kaas.library.usecase.ClientDeviceRequestFactory;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.ConnectVehicle;
import com.solraria.kaas.library.usecase.ConnectionState;
import com.solraria.kaas.library.usecase.ConnectionStateChanged;
import com.solraria.kaas.library.usecase.CreateSessionRequestToken;
import com.solraria.kaas.library.usecase.CreateVirtualKey;
import com.solraria.kaas.library.usecase.DisconnectVehicle;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKey;
import com.solraria.kaas.library.usecase.GetVehicleData;
import com.solraria.kaas.library.usecase.DisconnectVehicle_Factory;
import com.solraria.kaas.library.usecase.CreateSessionRequestToken_Factory;
import com.solraria.kaas.library.usecase.OpenSession;
import com.solraria.kaas.library.usecase.SelectVirtualKey;
import com.solraria.kaas.library.usecase.SendCommand;
import com.solraria.kaas.library.usecase.SessionVehicleDataRequestFactory;
import com.solraria.kaas.library.usecase.UpdateClientDevice;
import com.solraria.kaas.library.usecase.VehicleDataChanged_Factory;
import com.solraria.kaas.library.usecase.VehicleDataRequestFactory;
import com.solraria.kaas.library.usecase.ScanVehicle_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerKaasComponent implements KaasComponent {

  /**
   * Kept beyond construction because isUserAuthenticationEnabled asks the module again at each
   * call instead of going through a provider.
   */
  private final AppModule module;

  /**
   * Each provider field is set once in the constructor and wrapped by DoubleCheck, so its first
   * get() creates the object and every later get() returns that same instance for the life of this
   * component.
   */
  private Provider<Context> contextProvider;

  private Provider<KaasPreferences> settingsProvider;

  private Provider<SensitivePreferences> localStorageProvider;

  private Provider<JobExecutor> workExecutorProvider;

  private Provider<KaasInstance> kaasInstanceProvider;

  private Provider<PushController> pushControllerProvider;

  private Provider<SecurityFactory.Config> securityConfigProvider;

  private Provider<SecurityController> securityControllerProvider;

  private Provider<CertificatePinner> certificatePinnerProvider;

  private Provider<RepositoryFactory.Config> repositoryConfigProvider;

  private Provider<RepositoryFactory> repositoryFactoryProvider;

  private Provider<RestApi> restApiProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<VirtualKeyMapper> virtualKeyMapperProvider;

  private Provider<VehicleDataController> rabbitVehicleDataControllerProvider;

  private Provider<VehicleDataController> mouseVehicleDataControllerProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each factory receives provider fields assigned on the lines above, so moving a
   * line ahead of its dependency would pass a null provider. The lambdas for the two preference
   * stores read contextProvider only when first resolved.
   */
  private DaggerKaasComponent(final AppModule module) {
    this.module = module;
    // The Context comes from the module and backs both preference stores below.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(module));
    this.settingsProvider = DoubleCheck.provider((Provider<KaasPreferences>) () -> new KaasPreferences(contextProvider.get()));
    this.localStorageProvider = DoubleCheck.provider((Provider<SensitivePreferences>) () -> new SensitivePreferences(contextProvider.get()));

    // One JobExecutor is shared by every use case built in injectKAAS.
    this.workExecutorProvider = DoubleCheck.provider((Provider<JobExecutor>) JobExecutor::new);
    this.kaasInstanceProvider = DoubleCheck.provider(KaasInstanceFactory.create(module));
    this.pushControllerProvider = DoubleCheck.provider(PushControllerFactory.create(module));
    this.securityConfigProvider = DoubleCheck.provider(SecurityConfigFactory.create(module));
    // The security controller needs the security config, so that provider must already be
    // assigned.
    this.securityControllerProvider = DoubleCheck.provider(SecurityControllerFactory.create(module, securityConfigProvider));
    this.certificatePinnerProvider = DoubleCheck.provider(CertificatePinnerFactory.create(module));
    // The repository config is built from the certificate pinner, and the repository factory below
    // is built from that config.
    this.repositoryConfigProvider = DoubleCheck.provider(RepositoryConfigFactory.create(module, certificatePinnerProvider));
    this.repositoryFactoryProvider = DoubleCheck.provider(RepositoryFactoryFactory.create(module, repositoryConfigProvider));
    // The REST API and every repository below come from the same memoized RepositoryFactory, so
    // they share one factory instance.
    this.restApiProvider = DoubleCheck.provider(RestApiFactory.create(module, repositoryFactoryProvider));
    this.virtualKeyRepositoryProvider = DoubleCheck.provider(VirtualKeyRepositoryFactory.create(module, repositoryFactoryProvider));
    this.ecuMessageRepositoryProvider = DoubleCheck.provider(EcuMessageRepositoryFactory.create(module, repositoryFactoryProvider));
    this.ecuCommandRepositoryProvider = DoubleCheck.provider(EcuCommandRepositoryFactory.create(module, repositoryFactoryProvider));
    this.bleClientProvider = DoubleCheck.provider(KaasBleClientFactory.create(module));
    this.rtcSyncRepositoryProvider = DoubleCheck.provider(RtcSyncRepositoryFactory.create(module, repositoryFactoryProvider));
    this.virtualKeyMapperProvider = DoubleCheck.provider((Provider<VirtualKeyMapper>) VirtualKeyMapper::new);
    // Both vehicle data controllers have the type VehicleDataController and differ only by field,
    // so call sites below rely on argument order, always passing the rabbit controller before the
    // mouse controller.
    this.rabbitVehicleDataControllerProvider = DoubleCheck.provider(RabbitVehicleDataControllerFactory.create(module, RabbitVehicleDataController::new));
    this.mouseVehicleDataControllerProvider = DoubleCheck.provider(MouseVehicleDataControllerFactory.create(module, MouseVehicleDataController::new));
    this.clientDeviceRepositoryProvider = DoubleCheck.provider(ClientDeviceRepositoryFactory.create(module, repositoryFactoryProvider));
  }

  @Override
  public boolean isUserAuthenticationEnabled() {
    // Not memoized: the flag is read from the module at every call.
    return EnabledFactory.proxyProvideEnabled(this.module);
  }

  @Override
  public void inject(com.solraria.kaas.library.KAAS kaas) {
    // The returned instance is the argument itself, so it is discarded here.
    injectKAAS(kaas);
  }

  /**
   * Builds a new CreateSessionRequestToken at each call; injectKAAS calls this twice, so KAAS and
   * CreateSessionRequestTokenOperation get separate instances built on the same shared services.
   */
  private CreateSessionRequestToken createSessionRequestToken() {
    return CreateSessionRequestToken_Factory.create(workExecutorProvider.get(), kaasInstanceProvider.get(), pushControllerProvider.get(), securityControllerProvider.get());
  }

  /**
   * Each call yields a fresh DisconnectVehicle with its own SelectedVirtualKeySource. It is used
   * directly by KAAS and SelectVirtualKey and also inside every CloseSession, so none of these
   * share an instance.
   */
  private DisconnectVehicle disconnectVehicle() {
    return DisconnectVehicle_Factory.create(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()));
  }

  /**
   * Each call yields a new CloseSession with a new DisconnectVehicle. Six use cases in injectKAAS
   * each receive their own instance, all backed by the same repositories and preference stores.
   */
  private CloseSession closeSession() {
    return new CloseSession(workExecutorProvider.get(), kaasInstanceProvider.get(), securityControllerProvider.get(), virtualKeyRepositoryProvider.get(), settingsProvider.get(), localStorageProvider.get(), ecuMessageRepositoryProvider.get(), ecuCommandRepositoryProvider.get(), disconnectVehicle());
  }

  @Override
  public RestApi restApi() {
    // Returns the same shared instance that OpenSession receives in injectKAAS.
    return restApiProvider.get();
  }

  @Override
  public KaasBleClient kaasBleClient() {
    // Returns the same shared BLE client that the connection and vehicle data use cases receive.
    return bleClientProvider.get();
  }

  /**
   * Field injection runs in a fixed order, and each inject call resolves its services again
   * through the memoized providers, so all use cases share the same executor, KaasInstance,
   * preferences and repositories.
   */
  private KAAS injectKAAS(KAAS instance) {
    KAAS_MembersInjector.injectKaasPreferences(instance, settingsProvider.get());
    KAAS_MembersInjector.injectSensitivePreferences(instance, localStorageProvider.get());
    KAAS_MembersInjector.injectCreateSessionRequestToken(instance, createSessionRequestToken());
    // Resolved only so that these singletons are initialised; the values are not used here
    securityControllerProvider.get();
    contextProvider.get();
    // Only OpenSession receives the REST API directly.
    KAAS_MembersInjector.injectOpenSession(instance, new OpenSession(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), localStorageProvider.get(), restApiProvider.get()));
    KAAS_MembersInjector.injectCloseSession(instance, closeSession());
    // ConnectVehicle gets the widest set of dependencies. TimeSyncImpl, EcuMessageSynchroniser and
    // EcuCommandSender are created here and are not passed to any other use case.
    KAAS_MembersInjector.injectConnectVehicle(instance, new ConnectVehicle(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), virtualKeyRepositoryProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), new TimeSyncImpl(contextProvider.get(), rtcSyncRepositoryProvider.get(), settingsProvider.get()), securityControllerProvider.get(), new EcuMessageSynchroniser(ecuMessageRepositoryProvider.get()), new EcuCommandSender(ecuCommandRepositoryProvider.get())));
    // A new SelectedVirtualKeySource is created per use case, but it keeps only the shared
    // preferences and repository, so every copy sees the same selected key.
    KAAS_MembersInjector.injectScanVehicle(instance, ScanVehicle_Factory.create(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get())));
    KAAS_MembersInjector.injectConnectionStateChanged(instance, new ConnectionStateChanged(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), bleClientProvider.get()));
    KAAS_MembersInjector.injectConnectionState(instance, new ConnectionState(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), bleClientProvider.get()));
    // GetVirtualKeysOperation gets both a CloseSession and a SelectedVirtualKeySource, along with
    // the ECU message repository and the BLE client.
    KAAS_MembersInjector.injectGetVirtualKeys(instance, new GetVirtualKeysOperation(workExecutorProvider.get(), kaasInstanceProvider.get(), securityControllerProvider.get(), settingsProvider.get(), virtualKeyMapperProvider.get(), virtualKeyRepositoryProvider.get(), ecuMessageRepositoryProvider.get(), closeSession(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), bleClientProvider.get()));
    KAAS_MembersInjector.injectGetSelectedVirtualKey(instance, new GetSelectedVirtualKey(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(),  virtualKeyMapperProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get())));
    // SelectVirtualKey uses the repository directly, not a SelectedVirtualKeySource, and gets its
    // own DisconnectVehicle.
    KAAS_MembersInjector.injectSelectVirtualKey(instance, new SelectVirtualKey(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), virtualKeyMapperProvider.get(), virtualKeyRepositoryProvider.get(), disconnectVehicle()));
    KAAS_MembersInjector.injectSendCommand(instance, new SendCommand(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), securityControllerProvider.get(), bleClientProvider.get()));
    KAAS_MembersInjector.injectUpdateVirtualKey(instance, new UpdateVirtualKeyOperation(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), virtualKeyMapperProvider.get(), virtualKeyRepositoryProvider.get(), closeSession()));
    KAAS_MembersInjector.injectRevokeVirtualKey(instance, new RevokeVirtualKeyOperation(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), virtualKeyRepositoryProvider.get(), closeSession()));
    KAAS_MembersInjector.injectCreateVirtualKey(instance, new CreateVirtualKey(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), virtualKeyMapperProvider.get(), virtualKeyRepositoryProvider.get(), closeSession()));
    // Unlike the three vehicle data use cases that follow, this one receives no preference store.
    KAAS_MembersInjector.injectReadRawVehicleData(instance, VehicleDataRequestFactory.create(workExecutorProvider.get(), kaasInstanceProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), rabbitVehicleDataControllerProvider.get(), mouseVehicleDataControllerProvider.get()));
    KAAS_MembersInjector.injectGetVehicleData(instance, new GetVehicleData(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), rabbitVehicleDataControllerProvider.get(), mouseVehicleDataControllerProvider.get()));
    KAAS_MembersInjector.injectDiscoverVehicleData(instance, SessionVehicleDataRequestFactory.create(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), rabbitVehicleDataControllerProvider.get(), mouseVehicleDataControllerProvider.get()));
    KAAS_MembersInjector.injectVehicleDataChanged(instance, VehicleDataChanged_Factory.create(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), rabbitVehicleDataControllerProvider.get(), mouseVehicleDataControllerProvider.get()));
    // Receives its own CloseSession and its own CreateSessionRequestToken, separate from the one
    // injected at the start.
    KAAS_MembersInjector.injectGetSessionRequestToken(instance, new CreateSessionRequestTokenOperation(workExecutorProvider.get(), kaasInstanceProvider.get(), closeSession(), createSessionRequestToken()));
    KAAS_MembersInjector.injectBluetoothStateChanged(instance, new BluetoothStateChanged(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get()));
    // KAAS gets yet another DisconnectVehicle, separate from those held by CloseSession and
    // SelectVirtualKey.
    KAAS_MembersInjector.injectDisconnectVehicle(instance, disconnectVehicle());
    // UpdateClientDevice is built by a factory and then gets its repository through member
    // injection. That step must come before it is handed to KAAS, or KAAS would hold it without a
    // repository.
    UpdateClientDevice updateClientDevice = ClientDeviceRequestFactory.create(workExecutorProvider.get(), kaasInstanceProvider.get());
    UpdateClientDevice_MembersInjector.injectClientDeviceRepository(updateClientDevice, clientDeviceRepositoryProvider.get());
    KAAS_MembersInjector.injectUpdateClientDevice(instance, updateClientDevice);
    return instance;
  }

  /**
   * Every build() call creates a new component with its own set of memoized services, so instances
   * are shared only within one component.
   */
  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    public Builder appModule(AppModule module) {
      // Dagger's checkNotNull rejects a null module immediately, with a NullPointerException.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public KaasComponent build() {
      // Fails if appModule was never called, so no component exists without a module.
      Preconditions.checkBuilderRequirement(module, AppModule.class);
      return new DaggerKaasComponent(module);
    }
  }
}
