/*
 * Grows a CommandExecutionPlain's output by appending each CommandExecutionChange's text to what
 * it already holds, so changes must be applied in the order they arrive.
 */
package com.belritia.activemodel.commands;

import com.belritia.activemodel.plain.commands.CommandExecutionPlain;
import com.belritia.openaccess.commands.CommandExecutionChange;

/**
 * Applies CommandExecutionChanges to CommandExecutionPlain instances.
 */
public final class CommandExecutionServiceUpdater {

    private CommandExecutionServiceUpdater() {
    }

    /**
     * Appends the change's text to the execution's content.
     */
    public static void update(CommandExecutionPlain execution, CommandExecutionChange change) {
        // Concatenation keeps the earlier output: content "ab" plus a change "c" gives "abc".
        execution.setContent(execution.getContent() + change.getText());
    }
}
