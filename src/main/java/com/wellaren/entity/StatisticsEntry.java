/*
 * A plain holder; both fields stay null until set.
 */
package com.wellaren.entity;

/** One figure of the statistics card: its label and its formatted value. */
public final class StatisticsEntry {
    public String label;
    public String value;
}
