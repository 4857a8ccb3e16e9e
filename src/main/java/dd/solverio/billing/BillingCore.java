/*
 * Declares an empty abstract type with no fields or methods.
 */
package dd.solverio.billing;

public abstract class BillingCore {
}
