package prilavel.com;

import java.util.TimerTask;

/**
 * Timer step that ticks until the countdown expires. It then cancels itself and turns the page,
 * unless there is no reader or it is on the last page.
 */
final class NextPageTask extends TimerTask {
    private final PageTimer owner;

    private NextPageTask(PageTimer owner, byte zeroFlag) {
        this.owner = owner;
    }

    public final void run() {
        if (!PageTimer.countdownOf(this.owner).expired) {
            this.owner.tick();
            return;
        }
        cancel();
        if (PageTimer.readerOf(this.owner) != null && !PageTimer.readerOf(this.owner).isLastPage()) {
            this.owner.nextPage();
        }
        System.out.println("in  next Page ");
    }

    NextPageTask(PageTimer owner) {
        this(owner, (byte) 0);
    }
}
