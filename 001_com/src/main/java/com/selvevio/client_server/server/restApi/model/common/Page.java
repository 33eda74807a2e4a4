package com.selvevio.client_server.server.restApi.model.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list as the web tables show it. Pages are counted from 1; a page past the end is
 * empty.
 */
public class Page {
    private List<?> content;
    private long page;
    private long rowsPerPage;
    private long totalElements;
    private long totalPages;

    /**
     * Cuts page number {@code page} of {@code rowsPerPage} rows out of {@code elements}. A missing
     * or non-positive row count puts every element on page 1.
     */
    public static Page getPageOf(List<?> elements, Long rowsPerPage, Long page) {
        Page result = new Page();
        long total = elements.size();
        // For an empty list rows becomes 1, so the division below never divides by zero and
        // totalPages is 0.
        long rows = rowsPerPage == null || rowsPerPage <= 0 ? Math.max(total, 1) : rowsPerPage;
        long number = page == null || page < 1 ? 1 : page;
        // For example, 25 elements, 10 rows and page 3 give rows 20 to 25 and 3 pages. Page 5
        // clamps from to 25 and is empty.
        long from = Math.min((number - 1) * rows, total);
        long to = Math.min(from + rows, total);
        // Copied, because subList is only a view of the caller's list. The int casts hold since
        // from and to never exceed the size.
        result.content = new ArrayList<>(elements.subList((int) from, (int) to));
        result.page = number;
        result.rowsPerPage = rows;
        result.totalElements = total;
        result.totalPages = (total + rows - 1) / rows;
        return result;
    }

    public List<?> getContent() {
        return content;
    }

    public long getPage() {
        return page;
    }

    public long getRowsPerPage() {
        return rowsPerPage;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public long getTotalPages() {
        return totalPages;
    }
}
