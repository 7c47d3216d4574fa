/*
 * Stand-in for the IDTech uniMag card reader SDK (IDTech.MSR), which no registry serves.
 * Only what the app calls; written from the app's callers (CreditCardPayment).
 */
package IDTech.MSR.XMLManager;

/** A reader configuration found by auto-configuration; the app does not read it. */
public class StructConfigParameters {
}
