package com.dalvevio.bean;

public class PageInfo {
    public int pageNo;
    public int pageSize;
    public int totalPage;
    public int totalCount;

    public int getTotalPage() {
        return totalPage;
    }
}
