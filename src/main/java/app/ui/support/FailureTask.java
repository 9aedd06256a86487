/*
 * Carries the helper and reason code of a failed font request. run does nothing, so posting this
 * task only holds the two values.
 */
package app.ui.support;

import edit.EditHelper;

/**
 * Posted when a font request for an edit helper fails. No view waits on the font, so the reason
 * is only kept.
 */
public final class FailureTask implements Runnable {
  public final EditHelper helper;
  public final int reason;

  public FailureTask(EditHelper helper, int reason) {
    this.helper = helper;
    this.reason = reason;
  }

  @Override
  public void run() {
  }
}
