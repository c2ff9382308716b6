/*
 * Resolves the selected virtual key: the id saved in preferences is looked up in the repository,
 * the first element of the result is emitted, and a missing selection or a failed lookup arrives
 * as a typed error.
 */
package com.solraria.kaas.library.internal;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

public final class SelectedVirtualKeySource {

	private final KaasPreferences settings;
	private final VirtualKeyRepository virtualKeyRepository;

	@Inject
	public SelectedVirtualKeySource(final KaasPreferences settings,
							 final VirtualKeyRepository virtualKeyRepository) {
		this.settings = settings;
		this.virtualKeyRepository = virtualKeyRepository;
	}

	public final Single<VirtualKeyPrivate> getSelectedVirtualKey() {
		final String selectedId = settings.getString(KaasPreferences.Key.SELECTED_VIRTUAL_KEY_ID, "0");
		// The default "0" marks that no key is selected, so a stored "0" counts the same as no
		// stored id.
		if (selectedId.equals("0")) {
			return Single.error(new NoSelectedVirtualKeyException(""));
		}

		return virtualKeyRepository.getVirtualKey(selectedId)
			.map(list -> list.get(0))
			.onErrorResumeNext(e -> {
				// Replaces any upstream error, whether from the lookup or from reading the first
				// element, so the original cause is lost.
				return Single.error(new VirtualKeyException("Selected VirtualKey no longer exists"));
			});
	}
}
