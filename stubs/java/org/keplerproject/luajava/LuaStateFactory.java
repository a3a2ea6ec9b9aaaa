/*
 * Stand-in for LuaJava (org.keplerproject.luajava, not served; native Lua): states run on the served
 * pure-Java Lua, org.luaj:luaj-jse.
 */
package org.keplerproject.luajava;

public class LuaStateFactory {
    public static LuaState newLuaState() {
        return new LuaState();
    }
}
