package com.fenbedex.fenbedex.messaging;

import java.io.Serializable;

/**
 * Sous class des messages
 */
public final class ImageMessage extends Message2 implements Serializable {
}
