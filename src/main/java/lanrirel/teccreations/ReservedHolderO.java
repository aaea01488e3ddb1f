/*
 * Declares an empty final class with no fields or methods.
 */
package lanrirel.teccreations;

public final class ReservedHolderO {
}
