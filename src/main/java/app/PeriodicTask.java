/*
 * Runnable that sleeps 20 seconds, then asks the canvas to start another worker, and loops until
 * its thread is interrupted.
 */
package app;

final class PeriodicTask implements Runnable {
    private final MainCanvas canvas;

    PeriodicTask(MainCanvas canvas) {
        this.canvas = canvas;
    }

    @Override public final void run() {
        try {
            while (true) {
                Thread.sleep(20000L);
                MainCanvas.periodicUpdate(canvas);
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }
}
