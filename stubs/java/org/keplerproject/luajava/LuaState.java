/*
 * Stand-in for LuaJava's org.keplerproject.luajava.LuaState (not served; native Lua): the same
 * stack-based calls, run on the served pure-Java Lua (org.luaj:luaj-jse).
 */
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
    public static final int LUA_ERRRUN = 2;
    public static final int LUA_ERRSYNTAX = 3;

    private Globals globals = new Globals();
    private final List<LuaValue> stack = new ArrayList<>();

    LuaState() {
        org.luaj.vm2.compiler.LuaC.install(globals);
        globals.load(new org.luaj.vm2.lib.BaseLib());
    }

    public void openLibs() {
        globals = JsePlatform.standardGlobals();
    }

    /** Runs a chunk; 0 when it ran, else an error code with the message pushed. */
    public int LdoString(String chunk) {
        LuaValue function;
        try {
            function = globals.load(chunk);
        } catch (LuaError e) {
            push(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRSYNTAX;
        }
        try {
            function.call();
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRRUN;
        }
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void pushString(String value) {
        push(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
    }

    /** Calls the function below nArgs arguments; leaves nResults values (or the error message). */
    public int pcall(int nArgs, int nResults, int errFunc) {
        int base = stack.size() - nArgs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        while (stack.size() > base) {
            stack.remove(stack.size() - 1);
        }
        try {
            Varargs results = function.invoke(LuaValue.varargsOf(args));
            int count = nResults < 0 ? results.narg() : nResults;
            for (int i = 1; i <= count; i++) {
                push(results.arg(i));
            }
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return LUA_ERRRUN;
        }
    }

    /** The string (or number as string) at index; negative indexes count from the top. */
    public String toString(int index) {
        LuaValue value = stack.get(index < 0 ? stack.size() + index : index - 1);
        return value.isstring() ? value.tojstring() : null;
    }

    public void close() {
        stack.clear();
    }

    private void push(LuaValue value) {
        stack.add(value);
    }
}
