/* Stand-in for Minecraft's class_167 (AdvancementProgress): which criteria are obtained. */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_167 {
    private final Set<String> criteria;
    private final Set<String> obtained = new HashSet<>();

    class_167(Set<String> criteria) {
        this.criteria = criteria;
    }

    /** Done when every criterion is obtained. */
    public boolean method_740() {
        return !this.criteria.isEmpty() && this.obtained.containsAll(this.criteria);
    }

    boolean obtain(String criterion) {
        return this.criteria.contains(criterion) && this.obtained.add(criterion);
    }
}
