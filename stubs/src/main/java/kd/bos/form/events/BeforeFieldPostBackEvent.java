/*
 * Stand-in for the host platform's event before a typed value reaches the model.
 */
package kd.bos.form.events;

public class BeforeFieldPostBackEvent extends CancelEventArgs {

    private final String key;

    public BeforeFieldPostBackEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
