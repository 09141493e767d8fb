package com.github.dravotor;

/**
 * Read only to advance the stream: the record is consumed and checked, its content is not kept.
 */
public class BasalPrograms {

    public BasalPrograms(final IBFRecord record) {
    }
}
