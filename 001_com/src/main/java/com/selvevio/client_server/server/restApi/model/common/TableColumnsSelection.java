package com.selvevio.client_server.server.restApi.model.common;

/**
 * One column of a web table as the client orders it: the column id and whether it is shown.
 */
public class TableColumnsSelection {
    /**
     * The column's place in the wrapper's list, not this id, gives its display position.
     */
    private int columnId;
    private boolean columnVisibility;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public boolean isColumnVisibility() {
        return columnVisibility;
    }

    public void setColumnVisibility(boolean columnVisibility) {
        this.columnVisibility = columnVisibility;
    }
}
