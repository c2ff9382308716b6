/*
 * Builds a fresh SecurityComponent on each call by wrapping the context and mode in a new
 * SecurityModule and passing it to the component's Builder.
 */
package com.solraria.kaas.core.security.common.injection.component;

import android.content.Context;

import com.solraria.kaas.core.security.common.injection.module.SecurityModule;

public final class SecurityComponentFactory implements ComponentFactory {
	@Override
	public final SecurityComponent create(Context context, int mode) {
		return (new DaggerSecurityComponent.Builder((byte) 0)).securityModule(new SecurityModule(context, mode)).build();
	}
}
