/*
 * Carries one piece of command output text, which CommandExecutionServiceUpdater appends to the
 * execution's content.
 */
package com.belritia.openaccess.commands;

/**
 * A piece of output text of a command execution.
 */
public final class CommandExecutionChange {

    private final String text;

    /**
     * @param textParam The output text.
     */
    public CommandExecutionChange(String textParam) {
        this.text = textParam;
    }

    /**
     * @return The output text.
     */
    public String getText() {
        return text;
    }
}
