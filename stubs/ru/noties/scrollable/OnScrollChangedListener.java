// Stand-in for the Scrollable library's (ru.noties:scrollable, not served) scroll listener: the
// layout's new and old scroll position and its largest scroll position.
package ru.noties.scrollable;

public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
