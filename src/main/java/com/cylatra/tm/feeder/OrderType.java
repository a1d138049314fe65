package com.cylatra.tm.feeder;

/**
 * Term的排列顺序。
 *
 *
 * @see DataQuery
 */
public enum OrderType {

    /**
     * The SCORE values order terms by their score.
     */
    SCORE_ASC,
    SCORE_DESC, /**
     * 按照unicode码排序:
     */
    UNICODE_ORDER_ASC, /**
     * 与UNICODE_ORDER_ASC相反
     */
    UNICODE_ORDER_DESC;
}
