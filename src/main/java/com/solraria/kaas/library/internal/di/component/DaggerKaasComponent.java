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
import com.solraria.kaas.library.executor.DefaultWorkExecutor;
import com.solraria.kaas.library.executor.DefaultWorkExecutor_Factory;
import com.solraria.kaas.library.executor.KaasInstanceSource_Factory;
import com.solraria.kaas.library.executor.WorkExecutor;
import com.solraria.kaas.library.interactor.BleKeyActionInteractor;
import com.solraria.kaas.library.interactor.BleKeyInteractor_Factory;
import com.solraria.kaas.library.interactor.BleKeyStateInteractor;
import com.solraria.kaas.library.interactor.BleSessionInteractor;
import com.solraria.kaas.library.interactor.BleSessionInteractor_Factory;
import com.solraria.kaas.library.interactor.BleSettingsInteractor;
import com.solraria.kaas.library.interactor.BleTransformInteractor_Factory;
import com.solraria.kaas.library.interactor.ClientDeviceInteractor;
import com.solraria.kaas.library.interactor.ClientDeviceInteractor_Factory;
import com.solraria.kaas.library.interactor.ClientDeviceInteractor_MembersInjector;
import com.solraria.kaas.library.interactor.CompositeInteractor;
import com.solraria.kaas.library.interactor.EcuSessionInteractor;
import com.solraria.kaas.library.interactor.KeyRepositoryInteractor;
import com.solraria.kaas.library.interactor.KeySelectionInteractor;
import com.solraria.kaas.library.interactor.KeySessionInteractor;
import com.solraria.kaas.library.interactor.KeyStateInteractor;
import com.solraria.kaas.library.interactor.KeyStateSessionInteractor;
import com.solraria.kaas.library.interactor.KeyTransformInteractor_Factory;
import com.solraria.kaas.library.interactor.PushInteractor;
import com.solraria.kaas.library.interactor.PushInteractor_Factory;
import com.solraria.kaas.library.interactor.RestInteractor;
import com.solraria.kaas.library.interactor.SecureBleInteractor;
import com.solraria.kaas.library.interactor.SelectedKeyInteractor;
import com.solraria.kaas.library.interactor.SettingsTransformInteractor_Factory;
import com.solraria.kaas.library.interactor.VehicleCommandInteractor_Factory;
import com.solraria.kaas.library.interactor.VehicleTransformInteractor_Factory;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.internal.di.module.KaasModule;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideBleClientFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideCertificatePinnerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideClientDeviceRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideContextFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideEcuCommandRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideEcuMessageRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideKaasInstanceFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvidePrimaryTransformerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvidePushControllerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideReadyFlagFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRepositoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRepositoryFactoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRestApiFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRtcSyncRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSecondaryTransformerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSecurityConfigFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSecurityControllerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideVirtualKeyRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideWorkExecutorFactory;
import com.solraria.kaas.library.internal.ecu.EcuCommandSource;
import com.solraria.kaas.library.internal.ecu.EcuMessageSource;
import com.solraria.kaas.library.internal.ecu.rtc.RtcSynchronizer;
import com.solraria.kaas.library.internal.transform.PrimaryTransformer_Factory;
import com.solraria.kaas.library.internal.transform.SecondaryTransformer_Factory;
import com.solraria.kaas.library.internal.transform.Transformer;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.state.SharedState;
import com.solraria.kaas.library.state.SharedState_Factory;
import com.solraria.kaas.library.storage.LocalStorage;
import com.solraria.kaas.library.storage.LocalStorage_Factory;
import com.solraria.kaas.library.storage.Settings;
import com.solraria.kaas.library.storage.Settings_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerKaasComponent implements KaasComponent {

  private final KaasModule module;

  private Provider<Context> contextProvider;

  private Provider<Settings> settingsProvider;

  private Provider<LocalStorage> localStorageProvider;

  private Provider<DefaultWorkExecutor> defaultWorkExecutorProvider;

  private Provider<WorkExecutor> workExecutorProvider;

  private Provider<KaasInstance> kaasInstanceSourceProvider;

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

  private Provider<SharedState> sharedStateProvider;

  private Provider<Transformer> primaryTransformerProvider;

  private Provider<Transformer> secondaryTransformerProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  public static Builder builder() {
    return new Builder();
  }

  private DaggerKaasComponent(final KaasModule module) {
    this.module = module;
    this.contextProvider = DoubleCheck.provider(KaasModule_ProvideContextFactory.create(module));
    this.settingsProvider = DoubleCheck.provider(Settings_Factory.create(contextProvider));
    this.localStorageProvider = DoubleCheck.provider(LocalStorage_Factory.create(contextProvider));

    this.defaultWorkExecutorProvider = DoubleCheck.provider(DefaultWorkExecutor_Factory.create());
    this.workExecutorProvider = DoubleCheck.provider(KaasModule_ProvideWorkExecutorFactory.create(module, defaultWorkExecutorProvider));
    this.kaasInstanceSourceProvider = DoubleCheck.provider(KaasInstanceSource_Factory.create());
    this.kaasInstanceProvider = DoubleCheck.provider(KaasModule_ProvideKaasInstanceFactory.create(module, kaasInstanceSourceProvider));
    this.pushControllerProvider = DoubleCheck.provider(KaasModule_ProvidePushControllerFactory.create(module));
    this.securityConfigProvider = DoubleCheck.provider(KaasModule_ProvideSecurityConfigFactory.create(module));
    this.securityControllerProvider = DoubleCheck.provider(KaasModule_ProvideSecurityControllerFactory.create(module, securityConfigProvider));
    this.certificatePinnerProvider = DoubleCheck.provider(KaasModule_ProvideCertificatePinnerFactory.create(module));
    this.repositoryConfigProvider = DoubleCheck.provider(KaasModule_ProvideRepositoryConfigFactory.create(module, certificatePinnerProvider));
    this.repositoryFactoryProvider = DoubleCheck.provider(KaasModule_ProvideRepositoryFactoryFactory.create(module, repositoryConfigProvider));
    this.restApiProvider = DoubleCheck.provider(KaasModule_ProvideRestApiFactory.create(module, repositoryFactoryProvider));
    this.virtualKeyRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideVirtualKeyRepositoryFactory.create(module, repositoryFactoryProvider));
    this.ecuMessageRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideEcuMessageRepositoryFactory.create(module, repositoryFactoryProvider));
    this.ecuCommandRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideEcuCommandRepositoryFactory.create(module, repositoryFactoryProvider));
    this.bleClientProvider = DoubleCheck.provider(KaasModule_ProvideBleClientFactory.create(module));
    this.rtcSyncRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideRtcSyncRepositoryFactory.create(module, repositoryFactoryProvider));
    this.sharedStateProvider = DoubleCheck.provider(SharedState_Factory.create());
    this.primaryTransformerProvider = DoubleCheck.provider(KaasModule_ProvidePrimaryTransformerFactory.create(module, PrimaryTransformer_Factory.create()));
    this.secondaryTransformerProvider = DoubleCheck.provider(KaasModule_ProvideSecondaryTransformerFactory.create(module, SecondaryTransformer_Factory.create()));
    this.clientDeviceRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideClientDeviceRepositoryFactory.create(module, repositoryFactoryProvider));
  }

  @Override
  public boolean isReady() {
    return KaasModule_ProvideReadyFlagFactory.provideReadyFlag(this.module);
  }

  @Override
  public void inject(com.solraria.kaas.library.KAAS kaas) {
    injectKAAS(kaas);
  }

  private PushInteractor pushInteractor() {
    return PushInteractor_Factory.newInstance(workExecutorProvider.get(), kaasInstanceProvider.get(), pushControllerProvider.get(), securityControllerProvider.get());
  }

  private BleSessionInteractor bleSessionInteractor() {
    return BleSessionInteractor_Factory.newInstance(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()));
  }

  private EcuSessionInteractor ecuSessionInteractor() {
    return new EcuSessionInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), securityControllerProvider.get(), virtualKeyRepositoryProvider.get(), settingsProvider.get(), localStorageProvider.get(), ecuMessageRepositoryProvider.get(), ecuCommandRepositoryProvider.get(), bleSessionInteractor());
  }

  @Override
  public RestApi restApi() {
    return restApiProvider.get();
  }

  @Override
  public KaasBleClient bleClient() {
    return bleClientProvider.get();
  }

  private KAAS injectKAAS(KAAS instance) {
    KAAS_MembersInjector.injectSettings(instance, settingsProvider.get());
    KAAS_MembersInjector.injectLocalStorage(instance, localStorageProvider.get());
    KAAS_MembersInjector.injectPushInteractor(instance, pushInteractor());
    // Resolved only so that these singletons are initialised; the values are not used here
    securityControllerProvider.get();
    contextProvider.get();
    KAAS_MembersInjector.injectRestInteractor(instance, new RestInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), localStorageProvider.get(), restApiProvider.get()));
    KAAS_MembersInjector.injectEcuSessionInteractor(instance, ecuSessionInteractor());
    KAAS_MembersInjector.injectVehicleCommandInteractor(instance, VehicleCommandInteractor_Factory.newInstance(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), virtualKeyRepositoryProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), new RtcSynchronizer(contextProvider.get(), rtcSyncRepositoryProvider.get(), settingsProvider.get()), securityControllerProvider.get(), new EcuMessageSource(ecuMessageRepositoryProvider.get()), new EcuCommandSource(ecuCommandRepositoryProvider.get())));
    KAAS_MembersInjector.injectBleKeyInteractor(instance, BleKeyInteractor_Factory.newInstance(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get())));
    KAAS_MembersInjector.injectBleKeyStateInteractor(instance, new BleKeyStateInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), bleClientProvider.get()));
    KAAS_MembersInjector.injectBleKeyActionInteractor(instance, new BleKeyActionInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), bleClientProvider.get()));
    KAAS_MembersInjector.injectKeySessionInteractor(instance, new KeySessionInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), securityControllerProvider.get(), settingsProvider.get(), sharedStateProvider.get(), virtualKeyRepositoryProvider.get(), ecuMessageRepositoryProvider.get(), ecuSessionInteractor(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), bleClientProvider.get()));
    KAAS_MembersInjector.injectSelectedKeyInteractor(instance, new SelectedKeyInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(),  sharedStateProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get())));
    KAAS_MembersInjector.injectKeySelectionInteractor(instance, new KeySelectionInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), sharedStateProvider.get(), virtualKeyRepositoryProvider.get(), bleSessionInteractor()));
    KAAS_MembersInjector.injectSecureBleInteractor(instance, new SecureBleInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), securityControllerProvider.get(), bleClientProvider.get()));
    KAAS_MembersInjector.injectKeyStateInteractor(instance, new KeyStateInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), sharedStateProvider.get(), virtualKeyRepositoryProvider.get(), ecuSessionInteractor()));
    KAAS_MembersInjector.injectKeyRepositoryInteractor(instance, new KeyRepositoryInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), virtualKeyRepositoryProvider.get(), ecuSessionInteractor()));
    KAAS_MembersInjector.injectKeyStateSessionInteractor(instance, new KeyStateSessionInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), sharedStateProvider.get(), virtualKeyRepositoryProvider.get(), ecuSessionInteractor()));
    KAAS_MembersInjector.injectKeyTransformInteractor(instance, KeyTransformInteractor_Factory.newInstance(workExecutorProvider.get(), kaasInstanceProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), primaryTransformerProvider.get(), secondaryTransformerProvider.get()));
    KAAS_MembersInjector.injectSettingsTransformInteractor(instance, SettingsTransformInteractor_Factory.newInstance(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), primaryTransformerProvider.get(), secondaryTransformerProvider.get()));
    KAAS_MembersInjector.injectBleTransformInteractor(instance, BleTransformInteractor_Factory.newInstance(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), primaryTransformerProvider.get(), secondaryTransformerProvider.get()));
    KAAS_MembersInjector.injectVehicleTransformInteractor(instance, VehicleTransformInteractor_Factory.newInstance(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get(), new SelectedVirtualKeySource(settingsProvider.get(), virtualKeyRepositoryProvider.get()), primaryTransformerProvider.get(), secondaryTransformerProvider.get()));
    KAAS_MembersInjector.injectCompositeInteractor(instance, new CompositeInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), ecuSessionInteractor(), pushInteractor()));
    KAAS_MembersInjector.injectBleSettingsInteractor(instance, new BleSettingsInteractor(workExecutorProvider.get(), kaasInstanceProvider.get(), settingsProvider.get(), bleClientProvider.get()));
    KAAS_MembersInjector.injectBleSessionInteractor(instance, bleSessionInteractor());
    ClientDeviceInteractor selectedKeyState = ClientDeviceInteractor_Factory.newInstance(workExecutorProvider.get(), kaasInstanceProvider.get());
    ClientDeviceInteractor_MembersInjector.injectClientDeviceRepository(selectedKeyState, clientDeviceRepositoryProvider.get());
    KAAS_MembersInjector.injectClientDeviceInteractor(instance, selectedKeyState);
    return instance;
  }

  public static final class Builder {
    private KaasModule module;

    private Builder() {
    }

    public Builder module(KaasModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public KaasComponent build() {
      Preconditions.checkBuilderRequirement(module, KaasModule.class);
      return new DaggerKaasComponent(module);
    }
  }
}
