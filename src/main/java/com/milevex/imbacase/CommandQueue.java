package com.milevex.imbacase;

/**
 * Takes commands that the user may run again, such as a retry, each shown with its message and a
 * button that runs it.
 */
public interface CommandQueue {

    void addCommand(Command command, String message, String button);

    void addCommand(Command command, int messageId, int buttonTextId);

    boolean canAcceptCommand();

    interface Command {
        void execute();

        void cancel();

        boolean isCancelled();
    }

    /**
     * Runs doExecute once, unless cancelled first.
     */
    abstract class AbstractCommand implements Command {
        private boolean cancelled;

        public abstract void doExecute();

        @Override
        public final void execute() {
            if (!cancelled) {
                cancelled = true;
                doExecute();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
