package com.belritia.openaccess.commands;

/**
 * The execution of a gateway command.
 */
public interface CommandExecution {

    /**
     * @return The output text that the command has written so far.
     */
    String getContent();
}
