/*
 * Runs one root check on the checker's executor thread: if the checker is enabled it turns the
 * status reported so far into the rooted flag, then returns the stored flag.
 */
package net.melvivio.d3o.policy;

import java.util.concurrent.Callable;

public class CheckTask implements Callable<Boolean> {

    public final RootChecker checker;

    public CheckTask(RootChecker checker) {
        this.checker = checker;
    }

    @Override
    public Boolean call() {
        if(checker.isEnabled()) {
            boolean rooted = checker.getStatusValue() == RootChecker.STATUS_ROOTED;
            checker.setRooted(rooted);
        }
        return checker.getRooted();
    }
}
