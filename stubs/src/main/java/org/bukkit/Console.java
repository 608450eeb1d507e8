package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for a server's console: starts the stand-in server in the current folder, loads the
 * plug-in jar named on the command line, and runs each line of standard input as a command typed
 * by an operator, then the tasks it queued.
 */
public class Console {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.loadPlugin(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));

        // Colour codes are dropped, as a plain console shows them.
        CommandSender console = new CommandSender() {
            public void sendMessage(String message) {
                System.out.println(message.replaceAll("\u00a7.", ""));
            }

            public boolean isOp() {
                return true;
            }

            public boolean hasPermission(String permission) {
                return true;
            }
        };

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                server.dispatchCommand(console, line);
                server.getScheduler().tick();
            }
        }
    }
}
