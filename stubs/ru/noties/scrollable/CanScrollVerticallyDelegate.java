// Stand-in for the Scrollable library's (ru.noties:scrollable, not served) scroll question: can
// the content below the header still scroll in a direction (negative: up, positive: down)?
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
