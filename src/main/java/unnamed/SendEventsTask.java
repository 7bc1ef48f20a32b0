/*
 * Runs one pass of AppEventSender.sendPending in the background, then schedules the next pass and
 * runs the completion callback.
 */
package unnamed;

final class SendEventsTask extends AsyncTask2 {
    final Runnable callback;
    final long delay;
    final AppEventSender sender;

    SendEventsTask(AppEventSender sender, long delay, Runnable callback) {
        this.sender = sender;
        this.delay = delay;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground() {
        return Boolean.valueOf(this.sender.sendPending());
    }

    @Override
    protected final void onPostExecute(Object obj) {
        boolean allSent = ((Boolean) obj).booleanValue();
        // After a failed send, an out-of-range delay is replaced by 7.5 minutes
        long delay = (!allSent && (this.delay < 0 || this.delay > 450000)) ? 450000 : this.delay;
        Scheduler.schedule(delay);
        this.callback.run();
    }
}
