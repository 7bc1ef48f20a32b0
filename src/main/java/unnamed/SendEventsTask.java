package unnamed;

/**
 * Sends queued events in the background, then schedules the next run and runs the callback.
 */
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
        long delayDiff = this.delay;
        // After a failed send, an out-of-range delay is replaced by 7.5 minutes
        long delay = (!allSent && (delayDiff < 0 || delayDiff > 450000)) ? 450000 : delayDiff;
        // For example, a failed send with delay 600000 schedules 450000, while a successful one
        // keeps 600000.
        Scheduler.schedule(delay);
        this.callback.run();
    }
}
