/*
 * Stand-in for the host platform's entry row handed to row events.
 */
package kd.bos.entity.datamodel.events;

public class RowDataEntity {

    private final int rowIndex;

    public RowDataEntity(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
