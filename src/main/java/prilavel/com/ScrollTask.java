package prilavel.com;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
    private final MainMenu owner;

    public ScrollTask(MainMenu owner) {
        this.owner = owner;
    }

    /**
     * Runs once the animation has stopped. A queued key starts the next move, 0 for previous and 1
     * for next. A pending refresh runs only when no key was taken on this call.
     */
    private void processQueue() {
        boolean needsRender = true;
        if (MainMenu.pendingKeys(this.owner) != null && MainMenu.pendingKeys(this.owner).size() > 0) {
            needsRender = false;
            int key = ((Integer) MainMenu.pendingKeys(this.owner).elementAt(0)).intValue();
            MainMenu.pendingKeys(this.owner).removeElementAt(0);
            if (key == 0) {
                MainMenu.startPrevious(this.owner);
            } else if (key == 1) {
                MainMenu.startNext(this.owner);
            }
        }
        if (MainMenu.isRefreshPending(this.owner) && needsRender) {
            MainMenu.setRefreshPending(this.owner, false);
            MainMenu.refresh(this.owner);
        }
    }

    /**
     * Each timer tick moves the offset by a step from divide(distance, 2) and repaints. When the
     * target is reached or passed, the offset snaps to it, the animation stops and the queue is
     * processed.
     */
    public final void run() {
        int step;
        if (MainMenu.isScrollingBack(this.owner)) {
            step = MainMenu.divide(this.owner, MainMenu.targetOffset(this.owner) - MainMenu.currentOffset(this.owner), 2);
            // A zero step is replaced by -1 so the offset keeps changing when the remainder is
            // small.
            if (step == 0) {
                step--;
            }
            MainMenu.moveBack(this.owner, step);
            if (MainMenu.currentOffset(this.owner) > MainMenu.targetOffset(this.owner)) {
                this.owner.repaint();
                this.owner.serviceRepaints();
                return;
            }
            MainMenu.setCurrentOffset(this.owner, MainMenu.targetOffset(this.owner));
            this.owner.repaint();
            this.owner.serviceRepaints();
            MainMenu.setScrollingBack(this.owner, false);
            MainMenu.setAnimating(this.owner, false);
            MainMenu.stopAnimation(this.owner);
            processQueue();
        } else if (MainMenu.isScrollingForward(this.owner)) {
            step = MainMenu.divide(this.owner, MainMenu.currentOffset(this.owner) - MainMenu.targetOffset(this.owner), 2);
            if (step == 0) {
                step--;
            }
            MainMenu.moveForward(this.owner, step);
            if (MainMenu.currentOffset(this.owner) >= MainMenu.targetOffset(this.owner)) {
                MainMenu.setCurrentOffset(this.owner, MainMenu.targetOffset(this.owner));
                this.owner.repaint();
                this.owner.serviceRepaints();
                MainMenu.setScrollingForward(this.owner, false);
                MainMenu.setAnimating(this.owner, false);
                MainMenu.stopAnimation(this.owner);
                processQueue();
                return;
            }
            this.owner.repaint();
            this.owner.serviceRepaints();
        }
    }
}
