/*
 * Runs one Function0 on its own thread and discards the result. kind is stored but not read.
 */
package tasks;

import kotlin.jvm.functions.Function0;

/**
 * A thread that runs one block of work. Every caller passes kind 2, a plain background run.
 */
public final class TaskThread extends Thread {
    public final int kind;
    public final Function0<?> block;

    public TaskThread(int kind, Function0<?> block) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public void run() {
        // An exception thrown by the block ends this thread and goes to the thread's
        // uncaught-exception handler.
        block.invoke();
    }
}
