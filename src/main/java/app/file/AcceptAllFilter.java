/*
 * A FileFilter that accepts every file it is given and never rejects one.
 */
package app.file;

import java.io.File;
import java.io.FileFilter;

public final class AcceptAllFilter implements FileFilter {
	@Override
	public final boolean accept(File file) {
		return true;
	}
}
