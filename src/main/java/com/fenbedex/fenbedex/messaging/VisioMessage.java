/*
 * Message subclass holding the address of a video call in visioUrl.
 */
package com.fenbedex.fenbedex.messaging;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Sous class de messages
 */
@Getter
@Setter
public final class VisioMessage extends Message2 implements Serializable {
    private String visioUrl;
}
