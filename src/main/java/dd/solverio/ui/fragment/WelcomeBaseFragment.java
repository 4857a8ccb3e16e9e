/*
 * Abstract base for welcome fragments, each supplying its own tag string.
 */
package dd.solverio.ui.fragment;

public abstract class WelcomeBaseFragment extends BaseFragment {

    public abstract String getFragmentTag();
}
