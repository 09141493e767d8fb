/*
 * Product subclass adding no fields or behaviour of its own.
 */
package com.fenbedex.fenbedex.e.h;

public class Pen extends Product {
}
