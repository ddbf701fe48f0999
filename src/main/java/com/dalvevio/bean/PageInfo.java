/*
 * Paging info shared by the list answers; totalPage stays 0 when the key is absent.
 */
package com.dalvevio.bean;

public class PageInfo {
    public int totalPage;

    public int getTotalPage() {
        return totalPage;
    }
}
