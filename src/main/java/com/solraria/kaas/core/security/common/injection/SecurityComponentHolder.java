/*
 * Keeps one process-wide SecurityComponent in a static field: init builds it from a context and
 * mode through SecurityComponentFactory, and getComponent returns it.
 */
package com.solraria.kaas.core.security.common.injection;

import android.content.Context;

import com.solraria.kaas.core.security.common.injection.component.SecurityComponent;
import com.solraria.kaas.core.security.common.injection.component.SecurityComponentFactory;

public final class SecurityComponentHolder {

	private static SecurityComponent component;

	static {
		// the created factory is discarded
		new SecurityComponentFactory();
	}

	/**
	 * Returns null until init has run; each later init replaces the stored component with a newly
	 * built one.
	 */
	public static SecurityComponent getComponent() {
		return component;
	}

	public static void init(Context context, int mode) {
		component = new SecurityComponentFactory().create(context, mode);
	}

}
