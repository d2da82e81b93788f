/*
 * Holds the output text of one command execution, which CommandExecutionServiceUpdater replaces
 * with the longer text after each change.
 */
package com.belritia.activemodel.plain.commands;

import com.belritia.openaccess.commands.CommandExecution;

/**
 * A mutable CommandExecution, whose content is "" at the start.
 */
public final class CommandExecutionPlain implements CommandExecution {

    /**
     * Starting at "" lets the first append yield just the change's text.
     */
    private String content = "";

    @Override
    public String getContent() {
        return content;
    }

    /**
     * @param contentParam The output text so far.
     */
    public void setContent(String contentParam) {
        this.content = contentParam;
    }
}
