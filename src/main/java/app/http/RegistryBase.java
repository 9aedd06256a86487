/*
 * Pairs a fixed array of a_2 handlers with an int option; both are set once, at construction.
 */
package app.http;

import Q0.a_2;

/**
 * A fixed list of header handlers with an option value. defaults are the values a registry starts
 * from when none are given.
 */
public class RegistryBase {
  public static String[] defaults = new String[0];

  public final a_2[] handlers;
  public final int option;

  public RegistryBase(a_2[] handlers, int option) {
    this.handlers = handlers;
    this.option = option;
  }
}
