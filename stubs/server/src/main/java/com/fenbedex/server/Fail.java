// Stand-in for the Fenbedex backend (not available): an error code the app reacts to, answered as {"error": code}.
package com.fenbedex.server;

final class Fail extends RuntimeException {
    Fail(String code) {
        super(code, null, false, false);
    }
}
