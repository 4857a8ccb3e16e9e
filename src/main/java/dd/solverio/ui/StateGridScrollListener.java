package dd.solverio.ui;

import dd.solverio.ui.view.StateGridView;

/**
 * Receives scroll updates from a {@link StateGridView}.
 */
public interface StateGridScrollListener {
    /**
     * Called with the grid that scrolled and the x and y it reports.
     */
    void onGridScrolled(final StateGridView grid, final int x, final int y);
}
