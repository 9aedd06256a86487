// Stand-in for Play services' Drive API entry (not served): only its file scope.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
  public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

  private Drive() {
  }
}
