/*
 * Mutable record for one source: cloud folder id, local name, local directory, and its cloud node,
 * which stays null until resolved.
 */
package com.belrebex.framework;

import drive.CloudNode;

import java.io.File;

public final class PackSource {
    public String id;
    public String name;
    public File directory;
    public CloudNode session;
}
