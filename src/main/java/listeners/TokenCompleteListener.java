/*
 * Passes the String result of a successful task to FeralCloudMessagingService.nativeTokenObtained
 * and drops failed tasks silently. kind is stored but never read in this class.
 */
package listeners;

import com.belrebex.framework.firebase.FeralCloudMessagingService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Receives the messaging token request. A token obtained goes to the engine; a failed request
 * sends nothing. The kind is kept for the caller's numbering.
 */
public final class TokenCompleteListener implements OnCompleteListener {
  public final int kind;

  public TokenCompleteListener(int kind) {
    this.kind = kind;
  }

  @Override
  public void onComplete(Task task) {
    if (task.isSuccessful()) {
      FeralCloudMessagingService.nativeTokenObtained((String) task.getResult());
    }
  }
}
