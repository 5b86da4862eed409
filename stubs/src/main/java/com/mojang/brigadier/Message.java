// Stand-in for Brigadier: written from the calls of the commands and the host stand-ins.
package com.mojang.brigadier;

/** A text shown to the user, e.g. the message of a syntax error. */
public interface Message {
    String getString();
}
