/*
 * Base for welcome pages; getPageName supplies the fragment transaction tag.
 */
package app.solverio.ui.fragment;

public abstract class WelcomePageFragment extends BaseFragment {
    public abstract String getPageName();
}
