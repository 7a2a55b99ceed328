/*
 * The contract each registration wizard page fulfils: check its input, return it as strings, and
 * clear it.
 */
package jalrira.com.imworking.ui_components;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class WizardPageFragmentBase extends Fragment {
    public abstract boolean validateInput();
    public abstract List<String> getUserInput();
    public abstract void clearInput();
}
