/*
 * Callback fired when the soft keyboard opens or closes.
 */
package unnamed;

public interface KeyboardListener {

    void onKeyboardVisibilityChanged(boolean isOpen);
}
