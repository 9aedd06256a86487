/*
 * Accepts only file names ending in "_core.obb"; a null name is rejected.
 */
package com.belrebex.framework;

import java.io.File;
import java.io.FilenameFilter;

public final class ObbFileFilter implements FilenameFilter {
	@Override public final boolean accept(File dir, String name) {
		return (name != null && name.endsWith("_core.obb"));
	}
}
