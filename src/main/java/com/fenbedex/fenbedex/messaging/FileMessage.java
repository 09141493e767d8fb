/*
 * File message whose public fileUrl also gets a Lombok setter.
 */
package com.fenbedex.fenbedex.messaging;

import java.io.Serializable;

import lombok.Setter;

/**
 * Sous class des messages
 */
@Setter
public final class FileMessage extends Message2 implements Serializable {
    public String fileUrl;

}
