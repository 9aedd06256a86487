/*
 * FileProvider subclass whose only addition is the constant defaultFlags, which is zero.
 */
package com.belrebex.framework;

import androidx.core.content.FileProvider;

public abstract class ContentFileProvider extends FileProvider {
	public static final int defaultFlags;
	
	static {
		defaultFlags = 0;
	}
}
