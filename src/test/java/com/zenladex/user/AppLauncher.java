/*
 * Relies on AppTestBase to start the API server, launch the app, and collect the JavaScript it
 * sends to the page. Each call is matched to a ContentManager method by reflection, using its name
 * and argument count.
 */
package com.zenladex.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The start: runs the app under Robolectric as a phone would (launcher intent, permissions
 * allowed), prints the page it loads, then makes the androidBridge calls in -Dcalls, as the page
 * would ("name arg arg;name ..."), and prints what the app sends back. Not a test: run it with
 * mvn -B -q test -Dtest=AppLauncher -Dcalls="...".
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        startServer();
        start(true);
        System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
        // Splits on ";" and then on single spaces, so an argument cannot contain a space or a
        // semicolon. Empty entries, such as after a trailing ";", are skipped.
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split(" ");
            if (words[0].isEmpty())
                continue;
            // Arguments start as strings, and those whose parameter is int are parsed below. For
            // example, "bridge_add_image 2 1 2" picks the three-parameter method and passes 2, 1,
            // 2 as ints.
            Object[] args = Arrays.copyOfRange(words, 1, words.length, Object[].class);
            Method method = Arrays.stream(MainActivity.ContentManager.class.getMethods())
                    .filter(m -> m.getName().equals(words[0]) && m.getParameterCount() == args.length).findFirst().get();
            for (int i = 0; i < args.length; i++)
                if (method.getParameterTypes()[i] == int.class)
                    args[i] = Integer.valueOf(words[i + 1]);
            System.out.println("> " + call.trim());
            method.invoke(bridge, args);
            // js() runs the main-thread work the call queued before the scripts are printed.
            for (String js : js())
                System.out.println("  page gets: " + js);
            // Drains every activity the call started, so the next call's list starts empty.
            for (Intent opened; (opened = shadowOf(activity).getNextStartedActivity()) != null; )
                System.out.println("  opens: " + opened);
        }
    }
}
