package com.belritia.openaccess.commands;

import com.belritia.activemodel.commands.CommandExecutionServiceUpdater;
import com.belritia.activemodel.plain.commands.CommandExecutionPlain;
import com.belritia.openaccess.common.DataTracker;

/**
 * Holds data relevant to a CommandExecution.
 *
 * <p/>
 * This class should only be used when implementing custom functionality. In most cases the abstract
 * methods can be used to query and subscribe to remote data without having to use this class.
 */
public final class CommandExecutionTracker implements DataTracker<CommandExecution, CommandExecutionChange> {

    /**
     * A single mutable instance that is updated in place. Every update returns this same object,
     * so references already handed out also see later changes.
     */
    private final CommandExecutionPlain data = new CommandExecutionPlain();

    public CommandExecution update(CommandExecutionChange change) {
        CommandExecutionServiceUpdater.update(data, change);
        return data;
    }

    /**
     * Measured as the length of the content, so a preferred size in Request is compared against
     * that length.
     */
    public int size() {
        return data.getContent().length();
    }
}
