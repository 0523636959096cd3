/* Stand-in for the maid mod's molang ExpressionEvaluator: keyframes here hold plain numbers, so nothing needs evaluating. */
package com.github.tartaricacid.touhoulittlemaid.molang.runtime;

public class ExpressionEvaluator<T> {
}
