package app.ads2;

/**
 * Passes every progress event straight to the wrapped listener. No call checks the delegate for
 * null.
 */
public final class ForwardingCallback implements ProgressReporter.Listener {

   public final ProgressReporter.Listener delegate;

   public ForwardingCallback(ProgressReporter.Listener callback) {
      this.delegate = callback;
   }

   @Override
   public void onStart() {
      this.delegate.onStart();
   }

   @Override
   public void onStop() {
      this.delegate.onStop();
   }

   @Override
   public void onProgress(float progress) {
      this.delegate.onProgress(progress);
   }
}
