/*
 * Something that yields a decoded value of type T through value().
 */
package com.github.dravotor.datatypes;

public interface DataType<T> {

    T value();
}
