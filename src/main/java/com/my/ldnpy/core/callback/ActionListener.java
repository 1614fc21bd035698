package com.my.ldnpy.core.callback;

/**
 * A one-shot action on a list row (the SVIP upgrade row's buy button).
 */
public interface ActionListener {
    /**
     * Takes no arguments, so the implementer must hold whatever row it acts on.
     */
    void onAction();
}
