package com.solraria.kaas.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Plop logging library (outside code, not served): a small Timber-like
 * logger. Messages go to the trees that were added (none by default), with the tag set
 * by {@link #tag(String)} for the next message on the calling thread.
 */
public final class Plop {
    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<String> NEXT_TAG = new ThreadLocal<>();

    private Plop() {
    }

    public static void addTree(Tree tree) {
        TREES.add(tree);
    }

    public static void tag(String tag) {
        NEXT_TAG.set(tag);
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void w(Throwable t) {
        log(Log.WARN, t, null);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable t) {
        log(Log.ERROR, t, null);
    }

    public static void e(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }

    private static void log(int priority, Throwable t, String message, Object... args) {
        String tag = NEXT_TAG.get();
        NEXT_TAG.remove();
        if (TREES.isEmpty()) {
            return;
        }
        String text = message == null ? "" : (args == null || args.length == 0 ? message : String.format(message, args));
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            text = text.isEmpty() ? trace.toString() : text + "\n" + trace;
        }
        for (Tree tree : TREES) {
            tree.log(priority, tag, text, t);
        }
    }

    /** A destination for log lines. */
    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }
}
