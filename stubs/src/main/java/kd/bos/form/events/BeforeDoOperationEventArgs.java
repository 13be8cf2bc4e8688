/*
 * Stand-in for the host platform's event before an operation runs.
 */
package kd.bos.form.events;

public class BeforeDoOperationEventArgs extends CancelEventArgs {

    private final Object source;

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
