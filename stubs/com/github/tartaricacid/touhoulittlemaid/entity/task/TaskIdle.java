/* Stand-in for the maid mod's TaskIdle: the task of a maid set to no work (her default). */
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;

public final class TaskIdle implements IMaidTask {
    public static final TaskIdle INSTANCE = new TaskIdle();

    private TaskIdle() {
    }
}
