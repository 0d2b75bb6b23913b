// Stand-in for Play Core in-app updates (an app-store service, not served here): answers that no update is
// available; only a test's own call on FakeAppUpdateManager makes one available or downloaded.
package com.google.android.play.core.tasks;

/** An already finished task: each listener added gets the result (or the failure) at once. */
public class Task<T> {
  private final T result;
  private final Exception failure;

  public Task(T result, Exception failure) {
    this.result = result;
    this.failure = failure;
  }

  /**
   * Called inline, unlike Play Core's main-thread callback.
   */
  public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
    if (failure == null) {
      listener.onSuccess(result);
    }
    return this;
  }

  public Task<T> addOnFailureListener(OnFailureListener listener) {
    if (failure != null) {
      listener.onFailure(failure);
    }
    return this;
  }
}
