/*
 * Starts the shared test server and checks from its log that Mongo and Redis connected and that
 * packets registered, then checks that a console command gets an answer.
 */
package com.lorsanor.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class StartupTest {

    @Test
    void pluginStartsConnectedAndAnswersTheConsole() throws Exception {
        HostRunner runner = TestServer.get();
        String log = String.join("\n", runner.getLines());
        assertTrue(log.contains("Mongo: Connected"), log);
        assertTrue(log.contains("Redis: Connected"), log);
        // (?s) lets .* cross line breaks, since the log is joined with newlines; the packet count
        // may be any number.
        assertTrue(log.matches("(?s).*Successfully registered packets\\. \\(\\d+ total\\).*"), log);

        runner.line("console maintenance");
        // Sent without arguments, maintenance replies with its usage line; waitFor allows 5000 ms
        // for it.
        runner.waitFor("\\[CONSOLE\\] .*/maintenance <server\\|global> on", 5000);
    }
}
