/*
 * Message subclass holding the text body, with Lombok getter and setter.
 */
package com.fenbedex.fenbedex.messaging;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public final class TextMessage extends Message2 implements Serializable {
    public String message;

}
