package b.a.a;

import android.os.Bundle;

/**
 * Stand-in for the fragment library's screen interface (not served on Maven Central): what the
 * host activity and the other screens call on a screen.
 */
public interface c_2 {
    void onFragmentCreated(Bundle savedInstanceState);

    boolean onBackPressed();
}
