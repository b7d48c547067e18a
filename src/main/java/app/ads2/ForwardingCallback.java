/*
 * ProgressListener wrapper that passes each start, stop and progress event to its delegate and
 * adds no behaviour of its own.
 */
package app.ads2;

public final class ForwardingCallback implements listener.ProgressListener {

   /**
    * Set once. A null delegate makes each forwarded event throw NullPointerException.
    */
   public final listener.ProgressListener delegate;

   public ForwardingCallback(listener.ProgressListener callback) {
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
