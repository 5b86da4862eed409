// Stand-in for Minecraft (intermediary names): chat text (Text), written from the mod's calls.
package net.minecraft;

import com.mojang.brigadier.Message;

/** A piece of chat text; getString() gives its plain text, siblings included. */
public interface class_2561 extends Message {

    /** A new literal text holding the given string and the empty style. */
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    @Override
    String getString();
}
