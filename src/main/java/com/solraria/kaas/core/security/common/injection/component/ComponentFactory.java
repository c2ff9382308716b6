/*
 * Contract for building a SecurityComponent from an Android context and an integer level.
 */
package com.solraria.kaas.core.security.common.injection.component;

import android.content.Context;

public interface ComponentFactory {
	SecurityComponent create(Context context, int level);
}
