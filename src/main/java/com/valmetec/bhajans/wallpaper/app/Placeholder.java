/*
 * Empty final class with no members, state or behaviour.
 */
package com.valmetec.bhajans.wallpaper.app;

public final class Placeholder {
}
