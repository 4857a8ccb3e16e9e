// Stand-in for the Scrollable library's (ru.noties:scrollable, not served) fling hand-over: the
// content receives the distance and duration left of a fling the layout could not finish.
package ru.noties.scrollable;

public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
