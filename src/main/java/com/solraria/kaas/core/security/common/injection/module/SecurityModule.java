/*
 * Declares how each security dependency is built from the stored context and mode: the key vault
 * and the preference store pick an implementation by API level, the other methods construct
 * objects directly, and the two sessions use the CoreHelper they are given. The factories in this
 * package call these methods, and the component's DoubleCheck wrappers supply the single instances
 * the Singleton annotations ask for. provideSecureStore is the one method with a fallback chain,
 * and it can throw checked exceptions without declaring them.
 */
package com.solraria.kaas.core.security.common.injection.module;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.solraria.kaas.core.security.core.CoreHelper;
import com.solraria.kaas.core.security.d.d.TlsSessionManager;
import com.solraria.kaas.core.security.internal.SecureKeyRepository;
import com.solraria.kaas.core.security.internal.storage.EncryptedSecurityStore;
import com.solraria.kaas.core.security.internal.storage.LegacyStore;
import com.solraria.kaas.core.security.internal.storage.PreferencesStore;
import com.solraria.kaas.core.security.provider.KeyStoreClient;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandler;
import com.solraria.kaas.core.security.service.store.ClassResolver;
import com.solraria.kaas.core.security.session.desfire.DesfireSession;
import com.solraria.kaas.core.security.session.desfire.DesfireSessionManager;
import com.solraria.kaas.core.security.storage.vault.KeyVault;
import com.solraria.kaas.core.security.storage.vault.KeystoreVault;
import com.solraria.kaas.core.security.storage.vault.VaultKeyManager;
import com.solraria.kaas.logging.Plop;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Singleton;

@Module
public class SecurityModule {

	private final Context context;
	private final int mode;

	public SecurityModule(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	@Provides
	@Singleton
	KeyVault provideId() {
		KeyVault keyVault;
		// On API 23 and above the mode goes to VaultKeyManager; older devices get KeystoreVault,
		// which receives the context and not the mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			keyVault = new VaultKeyManager(mode);
		} else {
			keyVault = new KeystoreVault(context);
		}
		return keyVault;
	}

	@Provides
	@Singleton
	PreferencesStore provideSecureStore() {
		// The outer try catches everything, including the Throwable rethrown by the reflective
		// paths, and hands it to rethrow so it leaves the method unwrapped.
		try {
			// Below API 23 the encrypted store is never attempted, and control goes straight to
			// the reflective path after this block.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					// Security, I/O and runtime failures here lead to the fallback. Errors go
					// straight to the outer catch.
					return new EncryptedSecurityStore(context);
				} catch (GeneralSecurityException | IOException | RuntimeException e) {
					// The failure is passed to Plop.e before the fallback, so it is recorded even
					// when the fallback succeeds.
					Plop.e(e);
					// fall back to a store class resolved at runtime, rethrowing the constructor's own failure
					try {
						// The resolved class must declare a constructor taking a single Context,
						// and the new object is cast to PreferencesStore, so a class of another
						// type fails with ClassCastException.
						return (PreferencesStore) ((Class) ClassResolver.resolve(ViewConfiguration.getJumpTapTimeout() >> 16, 55 - (byte) KeyEvent.getModifierMetaStateMask(), (char) TextUtils.getCapsMode("", 0, 0))).getDeclaredConstructor(Context.class).newInstance(context);
					} catch (Throwable t) {
						// newInstance wraps a constructor failure in InvocationTargetException, so
						// its cause is thrown instead; a failure with no cause is thrown as it is.
						Throwable cause = t.getCause();
						if (cause != null) {
							throw cause;
						}
						throw t;
					}
				}
			}
			try {
				// Reached only below API 23, because every path in the branch above either returns
				// or throws; the class is resolved with different arguments than in the fallback.
				return (PreferencesStore) ((Class) ClassResolver.resolve(TextUtils.indexOf("", "", 0), 55 - ExpandableListView.getPackedPositionChild(0L), (char) Color.alpha(0))).getDeclaredConstructor(Context.class).newInstance(context);
			} catch (Throwable t) {
				// Same unwrapping as the fallback: the cause is preferred, else the Throwable
				// itself is thrown.
				Throwable cause = t.getCause();
				if (cause != null) {
					throw cause;
				}
				throw t;
			}
		} catch (Throwable thrown) {
			// rethrow never returns normally; the throw statement only lets Java accept that this
			// path ends here.
			throw rethrow(thrown);
		}
	}

	@Provides
	@Singleton
	LegacyStore provideLegacyStore() {
		// Creates a new LegacyStore on each call; sharing comes from the component's DoubleCheck
		// wrapper.
		return new LegacyStore(context);
	}

	@Provides
	@Singleton
	CoreHelper provideCoreHelper() {
		return new CoreHelper();
	}

	@Provides
	@Singleton
	TlsSessionHandler provideTlsSessionHandler(CoreHelper coreHelper) {
		return new TlsSessionManager(coreHelper);
	}

	@Provides
	@Singleton
	DesfireSession provideDesfireSession(CoreHelper coreHelper) {
		return new DesfireSessionManager(coreHelper);
	}

	@Provides
	KeyStoreClient provideSharedCommand(SecureKeyRepository command) {
		// No new object is built: the repository is returned as its KeyStoreClient type, and
		// without a Singleton annotation each call simply hands back its argument.
		return command;
	}

	// throws any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so any Throwable, checked or not, is thrown as it
		// is without wrapping.
		throw (T) thrown;
	}
}
