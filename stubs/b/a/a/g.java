package b.a.a;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Stand-in for the fragment library's screen base (not served on Maven Central). Screens live in
 * the host activity's content view; startFragment shows a screen over this one with a back step,
 * replaceFragment swaps this screen for another without one.
 */
public class g extends Fragment implements c_2 {
    /** The host activity, set once the screen is attached. */
    protected FragmentActivity context;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = (FragmentActivity) ctx;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentCreated(savedInstanceState);
    }

    /** Called once the screen's view exists. */
    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
    }

    /** The host activity asks the top screen first; true means the press was handled. */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void hideKeyboard() {
        View focus = context == null ? null : context.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void startFragment(c_2 fragment) {
        getFragmentManager().beginTransaction()
                .hide(this)
                .add(android.R.id.content, (Fragment) fragment)
                .addToBackStack(null)
                .commit();
    }

    public void replaceFragment(c_2 fragment) {
        FragmentManager fm = getFragmentManager();
        fm.popBackStackImmediate();
        ((g) fm.findFragmentById(android.R.id.content)).startFragment(fragment);
    }
}
