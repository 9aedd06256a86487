/*
 * A Continuation that does not inspect the task it follows, so a failed predecessor does not stop
 * it. It returns the task from Tasks.call running a TaskDispatcher, which gets this callback, with
 * its value and kind, and mode 1.
 */
package tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import drive.TaskDispatcher;

/**
 * Runs after the duplicate folders found by a search have been merged: value is the search's list
 * of nodes, whose first entry is kept, and the task removes every later one remotely (TaskDispatcher
 * mode 1). The kind is kept for the caller's numbering.
 */
public final class TaskCallback implements Continuation {
  public final Object value;
  public final int kind;

  public TaskCallback(Object value, int kind) {
    this.value = value;
    this.kind = kind;
  }

  @Override
  public Object then(Task task) {
    // Tasks.call without an executor runs the callable on the main thread; the deletes it starts
    // are queued on the store's executor.
    return Tasks.call(new TaskDispatcher(this, 1));
  }
}
