package compat;

/**
 * Empty base of CompatHelper.
 */
public class CompatBase {
}
