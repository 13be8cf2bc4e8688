/*
 * Stand-in for the host platform's hyperlink click on a field.
 */
package kd.bos.form.events;

public class HyperLinkClickEvent {

    private final String fieldName;

    public HyperLinkClickEvent(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
