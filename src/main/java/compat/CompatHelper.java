/*
 * Final subclass of CompatBase that adds no members of its own.
 */
package compat;

public final class CompatHelper extends CompatBase {
}
