/*
 * Stand-in for the host platform's event that a listener may cancel.
 */
package kd.bos.form.events;

public class CancelEventArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
