/*
 * Holds a single paused flag that the screen sets through setPaused.
 */
package lanrirel.teccreations;

/**
 * Tells the screen's ads whether the screen is paused.
 */
public class LifecycleAdController {
    private boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
