package dd.solverio.ui;

/**
 * Simple class to wrap a simple interface that reports on various scrolling states
 */
public abstract class StateScrollListener {
    /**
     * Callers signal the start of a scroll here and its end through onStopScroll.
     */
    public abstract void onStartScroll();
    public abstract void onStopScroll();
}
