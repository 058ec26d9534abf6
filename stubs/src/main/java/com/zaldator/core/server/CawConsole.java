// Stand-in for the ERP platform: the console that plays the platform's UI for the app's screens.
package com.zaldator.core.server;

import java.io.InputStream;
import java.io.PrintStream;

public class CawConsole {
    private final InputStream in;
    private final PrintStream out;

    public CawConsole(InputStream in, PrintStream out) {
        this.in = in;
        this.out = out;
    }

    public void run() {
        throw new UnsupportedOperationException("console");
    }
}
