package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;

/**
 * 分页列表的数据：总条数和本页记录
 */
@Data
public class ListRoot<T> {
    /**
     * 总条数
     */
    private int total;
    /**
     * 本页记录
     */
    private List<T> records;
}
