/*
 * Stand-in for the host platform's event after entry rows are added.
 */
package kd.bos.entity.datamodel.events;

public class AfterAddRowEventArgs {

    private final RowDataEntity[] rowDataEntities;

    public AfterAddRowEventArgs(RowDataEntity[] rowDataEntities) {
        this.rowDataEntities = rowDataEntities;
    }

    public RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }
}
