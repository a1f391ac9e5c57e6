package prilavel.com;

import java.util.Timer;

/**
 * Turns the reader's pages by itself: a countdown of seconds that NextPageTask ticks once a
 * second; when it has run out the page turns and, unless that is the last page, a new countdown
 * starts.
 */
public final class PageTimer {
    private final PageReader reader;
    private final int seconds;
    private final Timer timer = new Timer();
    private int remaining;
    volatile boolean expired;

    public PageTimer(PageReader reader, int seconds) {
        this.reader = reader;
        this.seconds = seconds;
    }

    static PageTimer countdownOf(PageTimer timer) {
        return timer;
    }

    static PageReader readerOf(PageTimer timer) {
        return timer.reader;
    }

    /**
     * Starts a new countdown, ticked every second.
     */
    public final void start() {
        remaining = seconds;
        expired = false;
        timer.schedule(new NextPageTask(this), 1000, 1000);
    }

    /**
     * One second less; the countdown has expired when it reaches 0.
     */
    final void tick() {
        if (--remaining <= 0) {
            expired = true;
        }
    }

    final void nextPage() {
        reader.nextPage();
        if (!reader.isLastPage()) {
            start();
        }
    }

    /**
     * Stops the countdown for good.
     */
    public final void cancel() {
        timer.cancel();
    }
}
