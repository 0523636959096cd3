/* Stand-in for Mojang brigadier's CommandDispatcher. */
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
