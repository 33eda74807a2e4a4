package com.selvevio.client_server.server.restApi.model.common;

import java.util.List;

/**
 * Request body holding the columns of a table in the order the client shows them.
 */
public class TableColumnsSelectionWrapper {
    /**
     * Left null when the body omits the list, so users must check before iterating.
     */
    private List<TableColumnsSelection> tableColumnsSelection;

    public List<TableColumnsSelection> getTableColumnsSelection() {
        return tableColumnsSelection;
    }

    public void setTableColumnsSelection(List<TableColumnsSelection> tableColumnsSelection) {
        this.tableColumnsSelection = tableColumnsSelection;
    }
}
