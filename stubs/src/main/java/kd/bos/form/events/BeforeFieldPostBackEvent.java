/*
 * Stand-in for the host platform's event before a typed value reaches the model.
 */
package kd.bos.form.events;

public class BeforeFieldPostBackEvent extends CancelEventArgs {

    private final String key;
    private final Object value;

    public BeforeFieldPostBackEvent(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
