/* Stand-in for the maid mod's IMaidTask: the work a maid is set to. */
package com.github.tartaricacid.touhoulittlemaid.api.task;

public interface IMaidTask {
}
