/*
 * Reads the engine's log file in full on every call and works by line counts. mark takes the
 * current count and since returns the lines past it, so a test marks before acting and checks
 * afterwards.
 */
package com.belrebex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The engine stand-in's lines, as it appends them to $ENGINE_LOG (set by the build). */
public final class EngineLog {
  private static Path path() {
    // If ENGINE_LOG is unset, getenv returns null and Paths.get throws NullPointerException.
    return Paths.get(System.getenv("ENGINE_LOG"));
  }

  private static List<String> all() {
    try {
      // A missing file counts as empty, so a mark taken before the first write is 0.
      return Files.exists(path()) ? Files.readAllLines(path()) : new ArrayList<>();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The number of lines so far, to pass to since. */
  public static int mark() {
    return all().size();
  }

  /** The lines written after mark. */
  public static List<String> since(int mark) {
    List<String> lines = all();
    // Copied so the result does not depend on the list read. A mark larger than the current line
    // count throws.
    return new ArrayList<>(lines.subList(mark, lines.size()));
  }

  /** Whether a line written after mark starts with prefix ("engine: " is added). */
  public static boolean told(int mark, String prefix) {
    for (String line : since(mark)) {
      if (line.startsWith("engine: " + prefix)) {
        return true;
      }
    }
    return false;
  }
}
