/*
 * Base fragment for search tabs, each of which must implement reload.
 */
package app.solverio.ui.fragment;

public abstract class SearchTabFragment extends BaseFragment {
    public abstract void reload();
}
